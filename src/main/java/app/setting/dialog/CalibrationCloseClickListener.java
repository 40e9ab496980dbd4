/*
 * Dismisses the CalibrationDialog it was built with, when clicked; that dialog puts it on its back
 * button.
 */
package app.setting.dialog;

import android.view.View;

public class CalibrationCloseClickListener implements View.OnClickListener {

    public final CalibrationDialog dialog;

    public CalibrationCloseClickListener(CalibrationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
