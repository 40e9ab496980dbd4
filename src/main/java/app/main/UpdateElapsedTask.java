package app.main;

import app.imaging.TimeFormat;

import com.mitezo.uti120_mob.MainActivity;

public class UpdateElapsedTask implements Runnable {
    public final MainActivity.TimerCallbackHolder owner;
    public final long elapsed;

    public UpdateElapsedTask(MainActivity.TimerCallbackHolder owner, long elapsed) {
        this.owner = owner;
        this.elapsed = elapsed;
    }

    @Override
    public void run() {
        // 距上次刷新超过 500 毫秒才更新显示
        if (owner.activity.messageBox != null && elapsed - owner.activity.calibrationStartTime > 500L) {
            // Time shown is measured from calibrationEndTime. For example, elapsed 7500 with
            // calibrationEndTime 2500 shows 5000 ms.
            owner.activity.messageBox.timeView.setText("" + TimeFormat.formatDuration(elapsed - owner.activity.calibrationEndTime));
            // Recording this refresh limits updates to at most one per 500 ms.
            owner.activity.calibrationStartTime = elapsed;
        }
    }
}
