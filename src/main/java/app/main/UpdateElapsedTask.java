/*
 * Refreshes the recording time text with the time since timerStartTime, using the now value
 * captured at construction. The refresh happens at most once every 500 ms, as measured from
 * lastTimerUpdate.
 */
package app.main;

import app.imaging.TimeFormat;

import com.mitezo.uti120_mob.MainActivity;

public class UpdateElapsedTask implements Runnable {
    public final MainActivity.TimerCallbackHolder owner;
    public final long now;

    public UpdateElapsedTask(MainActivity.TimerCallbackHolder owner, long now) {
        this.owner = owner;
        this.now = now;
    }

    @Override
    public void run() {
        // 距上次刷新超过 500 毫秒才更新显示
        if (owner.activity.recordTimeView != null && now - owner.activity.lastTimerUpdate > 500L) {
            // Time shown is measured from timerStartTime. For example, now 7500 with
            // timerStartTime 2500 shows 5000 ms.
            owner.activity.recordTimeView.timeView.setText("" + TimeFormat.formatDuration(now - owner.activity.timerStartTime));
            // Storing now as the last update is what spaces out the next refresh.
            owner.activity.lastTimerUpdate = now;
        }
    }
}
