package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.SRateBean;
import com.mitezo.uti120_mob.setting.RateValuePicker;

/**
 * Full-screen rate dialog. rate and valueListener must be assigned before the panel is built,
 * because they are read only then.
 */
public class RateDialog extends androidx.fragment.app.DialogFragment {

    public SRateBean rate;
    public RateValuePicker.OnSelectedListener valueListener;

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout(-1, -1);
        window.setGravity(Gravity.TOP);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // 3 is SOFT_INPUT_STATE_ALWAYS_HIDDEN.
        getActivity().getWindow().setSoftInputMode(3);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_NoActionBar);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // With a null rate the panel leaves its pickers empty.
        RatePanel panel = new RatePanel(getContext(), rate);
        panel.titleBar.backButton.setOnClickListener(new RateDialogOkListener(this));
        // A null listener means selections are applied to rate without notification.
        panel.listener = valueListener;
        dialog.setContentView(panel.view);
        return dialog;
    }

}
