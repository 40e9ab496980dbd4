/*
 * On click, closes the calibration panel through its closePanel method and does nothing else.
 */
package app.calibration;

import android.view.View;

public class RetryClickListener implements View.OnClickListener {

    public final CalibrationPanel page;
    public RetryClickListener(CalibrationPanel page){
        this.page=page;
    }
    @Override
    public void onClick(View view) {
        page.closePanel();
    }
}
