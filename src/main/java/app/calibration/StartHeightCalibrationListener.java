/*
 * Button handler that, when the panel has a task, starts a CalibrationStepRunnable with step
 * argument 1 on a new thread; with no task, the click does nothing.
 */
package app.calibration;

import android.view.View;

import app.main.CalibrationStepRunnable;
import app.main.CalibrationTask;
import app.widget.movable.DebouncedClickListener;

public class StartHeightCalibrationListener extends DebouncedClickListener {
    public final CalibrationPanel panel;

    public StartHeightCalibrationListener(CalibrationPanel panel,long debounceMillis) {
        // The debounce interval comes from the caller, and CalibrationPanel passes 4000.
        super(debounceMillis);
        this.panel=panel;

    }

    @Override
    public void onRepeatedClick(View v) {

    }

    @Override
    public void onAcceptedClick(View v) {
        CalibrationPanel.CalibrationHandler task= panel.task;
        if(task!=null) {
            new Thread(new CalibrationStepRunnable((CalibrationTask) task, 1)).start();
        }
    }
}
