/*
 * Click listener that does nothing; the AboutView passed in is neither stored nor used.
 */
package app.setting.dialog;

import android.view.View;

/**
 * Void listener.
 */
public class CalibrationNoopClickListener implements View.OnClickListener {
    public CalibrationNoopClickListener(AboutView aboutView) {
    }

    @Override
    public void onClick(View view) {
    }
}
