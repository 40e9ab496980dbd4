/*
 * Reset-button handler: it runs the task's calibrateAll on a new thread. Only when that returns
 * true does it post to the UI thread to replace the list with the ten default points. A false
 * result or an exception, including one from a missing task, leaves the list as it was, and an
 * exception is only printed.
 */
package app.calibration;

import android.view.View;

import app.main.CalibrationTask;
import app.widget.movable.DebouncedClickListener;

public class ValidateCalibrationListener extends DebouncedClickListener {
    public final CalibrationPanel panel;

    public ValidateCalibrationListener(CalibrationPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onRepeatedClick(View v) {

    }

    @Override
    public void onAcceptedClick(View v) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (((CalibrationTask) panel.task).calibrateAll()) {
                        panel.resetButton.post(new Runnable() {
                            @Override
                            public void run() {
                                panel.showItems(CalibrationPanel.createDefaultCalibrations());
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
