/*
 * Starts the recording timer display. It shows the record time, hides the controls, and sets both
 * timerStartTime and lastTimerUpdate to the current time, so the elapsed time counts from zero.
 */
package app.main;

import com.mitezo.uti120_mob.MainActivity;

public class ResetTimerTask implements Runnable {
    public final MainActivity.TimerCallbackHolder target;

    public ResetTimerTask(MainActivity.TimerCallbackHolder target) {
        this.target = target;
    }

    @Override
    public void run() {
        MainActivity.setRecordTimeVisible(target.activity, true);
        MainActivity.setControlsHidden(target.activity, true);
        target.activity.timerStartTime = target.activity.lastTimerUpdate = System.currentTimeMillis();
    }
}
