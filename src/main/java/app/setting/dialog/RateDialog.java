/*
 * Presents a RatePanel for the object in rate as a full-screen, cancellable dialog pinned to the
 * top, with the soft keyboard hidden. Callers set rate and valueListener before showing.
 * onCreateDialog passes both to the panel, whose pickers edit rate in place and report each change
 * through valueListener. The back button only dismisses.
 */
package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.SRateBean;
import com.mitezo.uti120_mob.setting.RateValuePicker;

public class RateDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Must be set before the dialog is created. If it is null, RatePanel fills no pickers and its
     * selection listeners return early.
     */
    public SRateBean rate;
    /**
     * Handed to the panel as its listener; it receives the edited rate after every kind or value
     * choice.
     */
    public RateValuePicker.OnSelectedListener valueListener;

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
        RatePanel panel = new RatePanel(getContext(), rate);
        // Replaces RatePanel's no-op back handler. Nothing extra is saved here because the pickers
        // have already written into rate.
        panel.titleBar.backButton.setOnClickListener(new RateDialogOkListener(this));
        panel.listener = valueListener;
        dialog.setContentView(panel.view);
        return dialog;
    }

}
