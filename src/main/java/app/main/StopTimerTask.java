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
        MainActivity.setRecordTimeVisible(target.activity, false);
        MainActivity.setControlsHidden(target.activity, false);
        // Only the refresh mark moves to now. The display is reset to a zero duration, and
        // timerStartTime is left unchanged.
        target.activity.lastTimerUpdate = System.currentTimeMillis();
        target.activity.recordTimeView.timeView.setText("" + TimeFormat.formatDuration(0L));
    }
}
