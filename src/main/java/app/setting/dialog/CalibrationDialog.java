/*
 * Shows an AboutView as an untitled, full-screen dialog fragment whose back button dismisses it.
 * onCreateDialog builds the dialog and its content, and onResume stretches the window to fill the
 * screen and pins it to the top. onActivityCreated keeps the soft keyboard hidden on the host
 * activity.
 */
package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import com.mitezo.uti120_mob.R;

/**
 * Dialog: 软件版本（关于）对话框
 */
public class CalibrationDialog extends DialogFragment {

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Runs on every resume, so the full-screen size is applied again each time the fragment
        // comes back.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.TOP);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        AboutView about = new AboutView(getContext());
        // Replaces any click listener the back button already had, since a view keeps only one.
        about.titleBar.backButton.setOnClickListener(new CalibrationCloseClickListener(this));
        dialog.setContentView(about.view);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Targets the activity's window, not the dialog's.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
