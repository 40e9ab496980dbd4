package app.main;

import app.imaging.TimeFormat;

import com.mitezo.uti120_mob.MainActivity;

public class StopTimerTask implements Runnable {
    public final MainActivity.TimerCallbackHolder target;

    public StopTimerTask(MainActivity.TimerCallbackHolder target) {
        this.target = target;
    }

    @Override
    public void run() {
        MainActivity.setMessageBoxVisible(target.activity, false);
        MainActivity.setControlsHidden(target.activity, false);
        // Only the refresh mark moves to now. The display is reset to a zero duration, and
        // calibrationEndTime is left unchanged.
        target.activity.calibrationStartTime = System.currentTimeMillis();
        target.activity.messageBox.timeView.setText("" + TimeFormat.formatDuration(0L));
    }
}
