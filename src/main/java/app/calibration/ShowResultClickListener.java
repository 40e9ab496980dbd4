/*
 * Starts a calibration sync from the panel: shows the loading view and hands the task's activity
 * to MainActivity.startCalibrationSync.
 */
package app.calibration;

import android.view.View;

import com.mitezo.uti120_mob.MainActivity;

import app.main.CalibrationTask;

public class ShowResultClickListener implements View.OnClickListener {
    public final CalibrationPanel page;
    public ShowResultClickListener(CalibrationPanel page){
        this.page=page;
    }
    @Override
    public void onClick(View v) {
        // With no task attached, the loading view stays as it is.
        if (page.task == null) {
            return;
        }
        page.loadingView.setVisibility(View.VISIBLE);
        MainActivity.startCalibrationSync(((CalibrationTask) page.task).activity);

    }
}
