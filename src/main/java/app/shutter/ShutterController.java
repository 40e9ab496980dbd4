/*
 * Schedules and runs shutter operations keyed to fpaT readings, on a single HandlerThread whose
 * queue holds only the latest request, because each entry point clears it before posting. Requests
 * come from requestShutter, shutter, updateTimer (which posts an FpaCheckRunnable) and a
 * java.util.Timer whose task posts a short no-NUC shutter. All of them end in performShutter,
 * which drives the host's frame reader and sleeps through the sequence. Shared state lives in
 * public fields read across the timer, handler and caller threads. startShutterThread must run
 * first: until then shutterHandler is null and every post is skipped.
 */
package app.shutter;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.guide.core.GuideCoreBinding;
import app.guide.core.debug.DebugLog;
import app.camera.GuiderFrameReader;

import java.util.Timer;
import java.util.TimerTask;

public final class ShutterController {
    /**
     * Replaced rather than reused on every start or restart, since a cancelled Timer cannot
     * schedule again.
     */
    public Timer timer;
    public ShutterTimerTask timerTask;
    /**
     * True between startTimer and stopTimer; restartTimer does nothing while it is false.
     */
    public volatile boolean running;
    /**
     * Epoch milliseconds of the last canShutter call that returned true; starting at 0 lets the
     * first call pass.
     */
    public long lastShutterTime;
    /**
     * Baseline for the NUC drift check in FpaCheckRunnable; noNucFpaT below is the baseline for
     * the no-NUC check.
     */
    public volatile float fpaT;
    public volatile float noNucFpaT;
    /**
     * Latest reading from updateTimer or setTimerConfig; the timer task copies it into noNucFpaT
     * each time it fires.
     */
    public float targetFpaT;
    public float fpaMin;
    public float fpaMax;
    public volatile float lastFpaT;
    public volatile float lastNoNucFpaT;
    public volatile float lastFpaOffset;
    public volatile boolean pauseShutter;
    public volatile boolean shuttering;       //是否正在校正
    public HandlerThread shutterThread;
    public Handler shutterHandler;
    /**
     * Set by requestShutter and cleared by the next performShutter that gets past its guards,
     * which then sets the core's measureReady.
     */
    public volatile boolean autoCorrectPending;
    public ShutterHost host;
    /**
     * Milliseconds; the constructor sets both period and delay to 60000, and setTimerConfig
     * replaces them before starting the timer.
     */
    public long timerPeriod;
    public long timerDelay;
    /**
     * Sleep in milliseconds used by performShutter when nucMode is false; NUC mode uses a fixed
     * 300 instead.
     */
    public long shutterDelay;
    /**
     * Read by performShutter to choose the long NUC sequence (true) or the short one; no-NUC
     * callers set it false only around their own call.
     */
    public boolean nucMode;


    /**
     * Bundles one updateTimer call's reading and thresholds for FpaCheckRunnable; the deltas are
     * in hundredths of the reading's unit.
     */
    final class ShutterStep {
        final ShutterController controller;
        final int nucDelta;
        final float targetFpaT;
        final int noNucDelta;

        ShutterStep(ShutterController controller, int nucDelta, float targetFpaT, int noNucDelta) {
            this.controller = controller;
            this.nucDelta = nucDelta;
            this.targetFpaT = targetFpaT;
            this.noNucDelta = noNucDelta;
        }
    }


    public final class ShutterTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, so it only posts work: it drops whatever is queued and
         * queues a no-NUC shutter. It skips canShutter, so timer firings ignore the 30 s limit and
         * leave lastShutterTime unchanged.
         */
        public void run() {

            if (shutterHandler != null) {
                Handler shutterHandler = ShutterController.this.shutterHandler;
                if (shutterHandler != null) {
                    shutterHandler.removeCallbacksAndMessages(null);
                }
            }
            Handler shutterHandler2 = ShutterController.this.shutterHandler;
            if (shutterHandler2 != null) {
                shutterHandler2.post(new Runnable() {
                    public final void run() {
                        noNucFpaT = targetFpaT;
                        nucMode = false;
                        performShutter("");
                        nucMode = true;
                    }
                });
            }
        }

        ShutterTimerTask() {
            super();
        }
    }

    /**
     * Inside the 30 s window it falls back to shutter, a no-NUC shutter. Otherwise it resets both
     * baselines to the reading, queues a shutter in the current nucMode and restarts the timer.
     * The empty message means a set pauseShutter blocks either path, leaving autoCorrectPending
     * true.
     */
    public final void requestShutter(float currentFpaT) {
        DebugLog.log();
        this.autoCorrectPending = true;
        if (canShutter()) {
            this.fpaT = currentFpaT;
            this.noNucFpaT = currentFpaT;
            if (this.shutterHandler != null) {
                Handler shutterHandler = this.shutterHandler;
                if (shutterHandler != null) {
                    shutterHandler.removeCallbacksAndMessages(null);
                }
            }
            if (this.shutterHandler != null) {
                Handler shutterHandler2 = this.shutterHandler;
                if (shutterHandler2 != null) {
                    shutterHandler2.post(new Runnable() {
                        public final void run() {
                            performShutter("");
                        }
                    });
                }
            }
            restartTimer();
            return;
        }
        shutter("");
    }

    /**
     * Synchronized, so it waits until a running performShutter finishes; it is the only shown way
     * to set shuttering back to false.
     */
    public final synchronized void setShuttering(boolean shuttering) {
        this.shuttering = shuttering;
    }


    /**
     * Does nothing when nucMode is false. Period and delay are stored before startTimer so that
     * the new Timer uses them.
     */
    public final void setTimerConfig(boolean nucMode, long timerPeriod, long timerDelay, float targetFpaT) {
        if (nucMode) {
            this.timerPeriod = timerPeriod;
            this.timerDelay = timerDelay;
            DebugLog.log();
            startTimer();
            this.fpaT = targetFpaT;
            this.noNucFpaT = targetFpaT;
            this.targetFpaT = targetFpaT;
        }
    }

    /**
     * Checks and claims the slot in one step. Example: last 100000 and now 125000 give 25000, so
     * false; now 131000 gives 31000, so true, and last becomes 131000.
     */
    public final boolean canShutter() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastShutterTime > 30000) {
            this.lastShutterTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * 只有计时器已启动时才会生效
     */
    public final void restartTimer() {
        // Both the Timer and the task are rebuilt because neither can be scheduled again once
        // cancelled; the next firing lands timerDelay from now.
        if (this.running) {
            if (this.timerTask != null) {
                TimerTask timerTask = this.timerTask;
                if (timerTask != null) {
                    timerTask.cancel();
                }
            }
            if (this.timer != null) {
                Timer timer = this.timer;
                if (timer != null) {
                    timer.cancel();
                }
            }
            this.timer = new Timer();
            this.timerTask = new ShutterTimerTask();
            if (this.timer != null) {
                Timer timer2 = this.timer;
                if (timer2 != null) {
                    timer2.schedule(this.timerTask, this.timerDelay, this.timerPeriod);
                }
            }
        }
    }

    public final void startTimer() {
        // A Timer still running from an earlier start is cancelled, so only one fires.
        stopTimer();
        this.timer = new Timer();
        this.timerTask = new ShutterTimerTask();
        if (this.timer != null) {
            Timer timer = this.timer;
            if (timer != null) {
                timer.schedule(this.timerTask, this.timerDelay, this.timerPeriod);
            }
        }
        this.running = true;
    }

    /**
     * The null checks let it run before any start; clearing the fields lets startTimer build fresh
     * ones.
     */
    public final void stopTimer() {
        TimerTask timerTask = this.timerTask;
        if (timerTask != null) {
            timerTask.cancel();
        }
        this.timerTask = null;
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
        this.timer = null;
        this.running = false;
    }

    /**
     * Queues a no-NUC shutter tagged with message, replacing anything pending; it does not check
     * canShutter.
     */
    public final void shutter(final String message) {
        DebugLog.log();
        Handler shutterHandler = this.shutterHandler;
        if (shutterHandler != null) {
            shutterHandler.removeCallbacksAndMessages(null);
        }

        Handler shutterHandler2 = this.shutterHandler;
        if (shutterHandler2 != null) {
            shutterHandler2.post(new Runnable() {
                public final void run() {
                    DebugLog.log();
                    nucMode = false;
                    performShutter(message);
                    nucMode = true;
                }
            });
        }
    }

    /**
     * Blocks its calling thread, normally the handler thread, for the whole sequence: about 3410
     * ms in NUC mode (300+100+3000+10), otherwise shutterDelay+10, which is 310 ms by default. It
     * returns at once when shuttering is already true, or when pauseShutter is set and message is
     * not "autoCorrectShutter".
     */
    public final synchronized void performShutter(final String message) {
        String state = "isShuttering = " + this.shuttering + " isPauseShutter=" + this.pauseShutter + " from=" + message;
        DebugLog.log();

        if (!this.shuttering) {
            if (this.pauseShutter && !TextUtils.equals("autoCorrectShutter", message)) {

            } else {
                try {
                    // Nothing in this method sets shuttering back to false, so later calls return
                    // at once until setShuttering(false) runs.
                    this.shuttering = true;
                    final ShutterHost host = this.host;
                    if (host != null) {
                        ((GuideCoreBinding) host).core.shutterOpen = true;
                    }

                    final ShutterHost host2 = this.host;
                    if (host2 != null) {
                        GuiderFrameReader frameReader = ((GuideCoreBinding) host2).core.frameSource;
                        if (frameReader != null) {
                            frameReader.start();
                        }
                    }

                    if (!this.nucMode) {
                        Thread.sleep(this.shutterDelay);
                    } else {
                        Thread.sleep(300);
                    }
                    // Copies targetFpaT, fpaMin and fpaMax into the three last fields at the
                    // moment of the shutter.
                    this.lastFpaT = this.targetFpaT;
                    this.lastNoNucFpaT = this.fpaMin;
                    this.lastFpaOffset = this.fpaMax;

                    if (this.nucMode) {
                        Thread.sleep(100);  //快门延时

                        final ShutterHost host3 = this.host;
                        if (host3 != null) {
                            GuiderFrameReader frameReader = ((GuideCoreBinding) host3).core.frameSource;
                            if (frameReader != null) {
                                frameReader.connect();
                            }
                        }
                        Thread.sleep(3000);  //快门延时
                    }

                    boolean tmpShuttering = this.nucMode;
                    final ShutterHost host4 = this.host;
                    if (host4 != null) {
                        GuiderFrameReader frameReader = ((GuideCoreBinding) host4).core.frameSource;
                        if (frameReader != null) {
                            frameReader.stop();
                        }
                    }


                    Thread.sleep(10);
                    ShutterHost host5 = this.host;
                    if (host5 != null) {
                        GuideCoreBinding binding = (GuideCoreBinding) host5;
                    }

                    // Only a shutter reached after requestShutter marks the core's measurement
                    // ready; other shutters leave measureReady untouched.
                    if (this.autoCorrectPending) {
                        ShutterHost host6 = this.host;
                        if (host6 != null) {
                            GuideCoreBinding binding = (GuideCoreBinding) host6;
                            DebugLog.log();
                            binding.core.measureReady = true;
                        }
                        this.autoCorrectPending = false;
                    }

                } catch (InterruptedException e) {
                    // An interrupt during any sleep skips the remaining steps, including stopping
                    // the frame reader.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The nucMode parameter only starts or stops the timer; it does not change the nucMode field.
     * Example: running with false stops the timer, and not running with true starts it. The queued
     * work is then dropped and one FpaCheckRunnable is posted for this reading.
     */
    public final void updateTimer(boolean nucMode, int fpaDelta, int noNucfpaDelta, float targetFpaT, float fpaMaxT, float fpaMinT) {
        this.targetFpaT = targetFpaT;
        this.fpaMin = fpaMinT;
        this.fpaMax = fpaMaxT;

        final ShutterStep step = new ShutterStep(this, fpaDelta, targetFpaT, noNucfpaDelta);
        if (this.running && !nucMode) {
            stopTimer();
        }
        if (!this.running && nucMode) {
            startTimer();
        }
        if (step.controller.shutterHandler != null) {
            step.controller.shutterHandler.removeCallbacksAndMessages(null);
        }

        if (step.controller.shutterHandler != null) {
            step.controller.shutterHandler.post(new FpaCheckRunnable(step));
        }

    }


    /**
     * Only sets defaults; neither the timer nor the handler thread exists yet.
     */
    public ShutterController(ShutterHost host) {
        this.host = host;
        this.timerPeriod = 60000;
        this.timerDelay = 60000;
        this.shutterDelay = 300;
        this.nucMode = true;
    }


    /**
     * Posted runnables run one at a time, in order, on this thread, so a long performShutter
     * delays every later request.
     */
    public final void startShutterThread() {
        this.shutterThread = new HandlerThread("shutterHandlerThread");
        this.shutterThread.start();
        this.shutterHandler = new Handler(this.shutterThread.getLooper());
    }


    /**
     * Implementations are cast to GuideCoreBinding in performShutter, so any other type throws
     * ClassCastException there.
     */
    public interface ShutterHost {


    }
}
