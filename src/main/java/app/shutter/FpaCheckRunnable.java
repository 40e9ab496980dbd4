/*
 * Checks one reading's drift against the controller's two baselines, on the shutter handler
 * thread. Differences are scaled by 100 and truncated to int, and each threshold that is met can
 * trigger a shutter: a full NUC one or a short no-NUC one.
 */
package app.shutter;

import app.guide.core.GuideCoreBinding;
import app.guide.core.debug.DebugLog;
import app.shutter.ShutterController.ShutterHost;
import app.shutter.ShutterController.ShutterStep;

public final class FpaCheckRunnable implements Runnable {
    public final ShutterStep step;

    public FpaCheckRunnable(ShutterStep step) {
        this.step = step;
    }

    public final void run() {
        ShutterHost host;

        try {
            // A delta of 0 or less disables that check. canShutter runs only when the difference
            // is large enough, so a small one leaves the 30 s window unused.
            if (this.step.nucDelta > 0) {
                new StringBuilder("realTimeFpaT=").append(this.step.targetFpaT).append(",baseRealTimeFpaT=").append(this.step.controller.fpaT)
                        .toString();
                DebugLog.log();
                // Example: targetFpaT 30.25 and fpaT 30.00 give 25, which passes a nucDelta of 20
                // but not one of 30.
                if (Math.abs((int) ((this.step.targetFpaT - this.step.controller.fpaT) * 100)) >= this.step.nucDelta
                        && this.step.controller.canShutter()) {
                    new StringBuilder("NUC SHUTTER fpaTDelta = ").append(this.step.nucDelta).toString();
                    // Moving both baselines to the reading means the no-NUC check below normally
                    // sees 0 and stays idle.
                    this.step.controller.noNucFpaT = this.step.controller.fpaT = this.step.targetFpaT;
                    host = this.step.controller.host;
                    if (host != null) {
                        GuideCoreBinding binding = (GuideCoreBinding) host;
                    }
                    this.step.controller.performShutter("");
                    this.step.controller.restartTimer();
                    // Blocks the handler thread for 3 s, delaying anything queued behind this
                    // check.
                    Thread.sleep(3000);
                }
            }
            if (this.step.noNucDelta > 0) {
                new StringBuilder("realTimeFpaT=").append(this.step.targetFpaT).append(",baseNoNucRealTimeFpaT=").append(this.step.controller.noNucFpaT)
                        .toString();
                DebugLog.log();
                // There is no canShutter call here, so this path ignores the 30 s limit.
                if (Math.abs((int) ((this.step.targetFpaT - this.step.controller.noNucFpaT) * 100)) >= this.step.noNucDelta) {
                    new StringBuilder("NO NUC SHUTTER  noNucfpaTDelta=").append(this.step.noNucDelta).toString();
                    this.step.controller.noNucFpaT = this.step.targetFpaT;
                    // With nucMode false, performShutter waits shutterDelay and skips the 3 s
                    // reader stage.
                    this.step.controller.nucMode = false;
                    this.step.controller.performShutter("");
                    this.step.controller.nucMode = true;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // 原样抛出异常,无需声明受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast rethrows the original Throwable, such as an InterruptedException,
        // unchanged.
        throw (T) thrown;
    }
}
