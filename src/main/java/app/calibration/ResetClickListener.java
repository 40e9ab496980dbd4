/*
 * Leaves calibration when clicked by asking the owning panel to run exitCalibration; nothing else
 * happens here.
 */
package app.calibration;

import android.view.View;

public class ResetClickListener implements View.OnClickListener {
    public final CalibrationPanel page;
    public ResetClickListener(CalibrationPanel page){
        this.page=page;
    }
    @Override
    public void onClick(View view) {
        page.exitCalibration();
    }

}
