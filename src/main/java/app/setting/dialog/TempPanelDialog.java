package app.setting.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import com.mitezo.uti120_mob.R;

/**
 * Full-screen dialog for the high and low temperature alarm.
 */
public class TempPanelDialog extends b.h.a.c_2 {

    public TempPanel.TempPanelCallback callback;

    @Override
    public void A() {
        F = true;
        Window window = f0.getWindow();
        window.setLayout(-1, -1);
        window.setGravity(Gravity.TOP);
    }

    @Override
    public void b(Bundle bundle) {
        super.b(bundle);
        g().getWindow().setSoftInputMode(3);
    }

    @Override
    public Dialog f(Bundle bundle) {
        Dialog dialog = new Dialog(g(), R.style.AppTheme_NoActionBar);
        dialog.requestWindowFeature(1);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TempPanel panel = new TempPanel(k());
        // The reference is copied once, so callback must be set before the panel is built.
        panel.callback =callback;
        // An invalid entry shows an alert instead of passing the check.
        panel.titleBar.backButton.setOnClickListener(new TempSetClickListener(this, panel));
        dialog.setContentView(panel.view);
        return dialog;
    }

}
