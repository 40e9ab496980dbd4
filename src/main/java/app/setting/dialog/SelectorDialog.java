/*
 * Shows a TempUnitView as an untitled, full-screen dialog and hands it the listener field, so
 * selections reach the caller. The listener is read once, in onCreateDialog, so it has to be set
 * before the dialog is shown; changing it later does not reach the view. The back button dismisses
 * the dialog.
 */
package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.widget.movable.SelectorList;
import androidx.fragment.app.DialogFragment;
import com.mitezo.uti120_mob.R;

/**
 * Dialog: 选择页，选中结果通过 listener 回调
 */
public class SelectorDialog extends DialogFragment {

    /**
     * Copied into the view when the dialog is created, and may be null.
     */
    public SelectorList.OnSelectListener listener ;

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Applied again on each resume, so the dialog fills the screen from the top every time it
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

        TempUnitView unitView = new TempUnitView(getContext());
        unitView.titleBar.backButton.setOnClickListener(new SelectorCloseClickListener(this));
        unitView.selectListener = this.listener ;
        dialog.setContentView(unitView.view);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Targets the activity's window, so the keyboard stays hidden there rather than on the
        // dialog window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
