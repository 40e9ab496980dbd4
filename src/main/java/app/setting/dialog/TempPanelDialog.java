/*
 * Presents TempPanel as a full-screen, cancellable dialog pinned to the top, with the soft
 * keyboard hidden. onCreateDialog hands callback to the panel and routes the back button to
 * TempSetClickListener. That listener stores the limits and closes the dialog only when they
 * validate.
 */
package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mitezo.uti120_mob.R;

public class TempPanelDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Must be set before the dialog is created, because it is copied to the panel once in
     * onCreateDialog.
     */
    public TempPanel.TempPanelCallback callback;

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.TOP);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TempPanel panel = new TempPanel(getContext());
        panel.callback =callback;
        // Replaces TempPanel's no-op back handler, so leaving the page goes through validation.
        panel.titleBar.backButton.setOnClickListener(new TempSetClickListener(this, panel));
        dialog.setContentView(panel.view);
        return dialog;
    }

}
