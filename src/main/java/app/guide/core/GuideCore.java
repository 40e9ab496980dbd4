/*
 * Turns raw camera frames into a colour bitmap and temperature readings through the SDK, and
 * drives the shutter controller from each frame's header. initCore must run first: it builds the
 * SDK, palette, Y16 buffer and a bitmap sized by rotation and zoom, starts the shutter controller
 * and parses packages 0 and 1. start submits an ImageFetchTask to a single-thread executor, and
 * that task's thread writes the temperature, status and bitmap fields that callers read. stop ends
 * the loop and waits for it to finish, and destroy releases the controller thread, the SDK and the
 * buffers.
 */
package app.guide.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.util.Log;

import app.camera.GuiderFrameReader;
import app.guide.api.FrameListener;
import app.guide.core.debug.DebugLog;
import app.shutter.ShutterController;
import app.util.AppUtils;

import com.mitezo.guidelib.GuideSdkMitezo;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Java front-end for the guide core SDK, reading frames from a GuiderFrameReader.
 */
public class GuideCore {

    /**
     * Static, so one value is shared by every instance; initCore clamps it to 1.0–3.0 and sizes
     * the bitmap from it.
     */
    public static float zoomScale = 1.0f;

    public Context context;

    public float centerTemp;
    public int centerIndex;

    // 快门自动化开关。
    public static boolean autoShutterEnabled = true;
    /**
     * These bounds are static, and the task hands them to setTimerConfig on the first 25-frame
     * push after measureReady becomes true.
     */
    public static long shutterMinIntervalMs = 30_000;
    public static long shutterMaxIntervalMs = 60_000;

    // images
    public GuiderFrameReader frameSource;
    public GuideSdkMitezo sdk;
    public int[] palette;
    public Bitmap bitmap;
    public short[] y16Frame;
    /**
     * Passed on every frame to guideCoreConvertXToImage; volatile so a change from another thread
     * is seen on the next frame.
     */
    public volatile boolean mirrored = true;
    /**
     * Rotation 1 or 3 gives a portrait bitmap (90×120 before zoom); any other value gives a
     * landscape one (120×90).
     */
    public int rotation = 1;
    public boolean smoothing = false;
    // apis
    public FrameListener listener;
    // tasks
    public ImageFetchTask imageTask;
    public Future<Integer> imageTaskFuture;
    public ExecutorService executor;
    public long taskDelayMs = 0;
    // measure
    public int noNucFpaDelta = 20;
    public int nucFpaDelta = 50;

    public boolean running = true;
    public short startUpShutterTemp;

    public short realtimeShutterTemp;
    public short lensTemp;
    public short focalPlaneTemp;
    public short shutterStatus;
    public short lastShutterStatus = 0;
    /**
     * Gates delivery to the listener and the shutter timer pushes; start sets it to false.
     */
    public volatile boolean measureReady = false;

    // Shutter timer is owned by ShutterController (registered as host in initCore).

    public volatile boolean shutterOpen = false;

    /**
     * True only if shutterOpen was already true at the end of the previous frame, so recovery
     * counting starts one frame after the shutter opens.
     */
    public volatile boolean shutterWaiting = false;

    /**
     * Counts frames spent with the shutter open while recovery is on, and resets to 0 when it
     * reaches shutterCountLimit.
     */
    public volatile int shutterCount = 0;
    public volatile int shutterCountLimit = 150;

    public volatile boolean shutterRecoverEnabled = false;

    public int frameCounter = 0;

    /**
     * Set by start so that the first valid frame calls requestShutter with that frame's
     * focal-plane reading.
     */
    public volatile boolean shutterRequestPending = false;

    /**
     * Tells the first timer push (setTimerConfig) apart from the later ones (updateTimer); start
     * clears it so a restart sends the config again.
     */
    public volatile boolean paramsSent = false;

    /**
     * Static helpers take the instance as an argument; the task uses them from inside the inner
     * class.
     */
    public static int setShutterCount(GuideCore guideCore, int shutterCount) {
        return guideCore.shutterCount = shutterCount;
    }

    public static boolean isMeasureReady(GuideCore guideCore) { return guideCore.measureReady; }

    public static short getRealtimeShutterTemp(GuideCore guideCore) { return guideCore.realtimeShutterTemp; }

    public static int getShutterCount(GuideCore guideCore) { return guideCore.shutterCount; }

    public static short getLensTemp(GuideCore guideCore) { return guideCore.lensTemp; }

    public static Bitmap getBitmap(GuideCore guideCore) { return guideCore.bitmap; }

    public static boolean isAutoShutterEnabled() { return autoShutterEnabled; }
    public ShutterController shutterController;

    public GuideCore(Context context) {
        this.context = context;
    }

    /**
     * Later steps depend on this order: frameSource must be set before changePalette, which may
     * read a custom palette from it, and both packages are parsed before guideCoreInit.
     */
    public void initCore(GuiderFrameReader source, int paletteIndex, float zoom, int rotation) {
        // Save rotation before creating any Bitmap.
        this.rotation = rotation;

        // Guard zoom scale to be within reasonable bounds.
        if (zoom <= 1.0f) {
            zoom = 1.0f;
        } else if (zoom >= 3.0f) {
            zoom = 3.0f;
        }
        // A zoom of 0.5 becomes 1.0 and a zoom of 4.0 becomes 3.0; the clamped value is also what
        // guideCoreInit gets.
        zoomScale = zoom;

        Log.d("guidecore", "guideCoreInit() called");
        sdk = new GuideSdkMitezo();
        palette = new int[256];
        // changePalette reads a custom palette (index above 9) from the frame source.
        frameSource = source;
        changePalette(paletteIndex);
        // 10800 = 90 × 120, one short per pixel of the unzoomed frame.
        y16Frame = new short[10800];

        // Create bitmap with aspect ratio based on rotation and apply zoom.
        if (this.rotation == 1 || this.rotation == 3) {
            // With zoom 2.0 this gives a 180×240 bitmap; the int cast truncates, so zoom 1.25
            // gives 112×150.
            bitmap = Bitmap.createBitmap((int)(90.0f * zoomScale), (int)(120.0f * zoomScale), Bitmap.Config.ARGB_8888);
            // 5445 = row 60 × 90 + column 45, the centre pixel of a 90-wide Y16 frame.
            centerIndex = 5445;
        } else {
            bitmap = Bitmap.createBitmap((int)(120.0f * zoomScale), (int)(90.0f * zoomScale), Bitmap.Config.ARGB_8888);
            // 5460 = row 45 × 120 + column 60, the centre pixel of a 120-wide frame.
            centerIndex = 5460;
        }
        try {
            // A failed reset is only printed; setup goes on and still reads the packages.
            frameSource.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化 ShutterController 并启动其线程
        shutterController = new ShutterController(new GuideCoreBinding(this));
        // The controller has to exist before start, which calls setShuttering on it without a null
        // check.
        shutterController.startShutterThread();
        DebugLog.log();

        // 解析通道 0 和 1 的包头
        byte[] pkg = frameSource.getPackage(0);
        sdk.guideCoreParsePackage(0, pkg);
        pkg = frameSource.getPackage(1);
        sdk.guideCoreParsePackage(1, pkg);

        sdk.guideCoreInit(zoomScale);
    }

    /**
     * The controller's thread is quit and its handler cleared so no timer work runs after the SDK
     * is destroyed; the image task is not stopped here.
     */
    public void destroy() {
        DebugLog.log();
        ShutterController controller = shutterController;
        if (controller != null) {
            controller.lastShutterTime = 0L;
            HandlerThread thread = controller.shutterThread;
            if (thread != null) {
                thread.quit();
            }
            controller.shutterThread = null;
            controller.shutterHandler = null;
        }

        if (sdk != null) {
            sdk.guideCoreDestory();
        }

        // After this, any call that dereferences sdk or frameSource without a check needs initCore
        // again.
        listener = null;
        frameSource = null;
        sdk = null;
        palette = null;
        bitmap = null;
        y16Frame = null;
    }

    /**
     * Returns only after the image task's call has ended, because imageTaskFuture.get blocks until
     * the loop sees running == false.
     */
    public void stop() {
        DebugLog.log();
        shutterOpen = false;
        if (shutterController != null && shutterController.running) {
            shutterController.stopTimer();
        }
        listener = null;
        if (imageTask != null) {
            imageTask.running = false;
            try {
                String msg = "stop GetImageTask result = " + imageTaskFuture.get().intValue();
            } catch (Exception e) {
                e.printStackTrace();
                String msg = "stop GetImageTask Exception = " + e.getMessage();
            }
            imageTask = null;
            imageTaskFuture = null;
            // The executor is shut down only when a task existed; start creates a new one if
            // needed.
            if (executor != null) { executor.shutdown(); executor = null; }
        }
    }

    /**
     * The flags are reset even when a listener is already set and the call returns early without
     * starting a new task.
     */
    public void start(FrameListener listener) {
        DebugLog.log();

        paramsSent = false;
        shutterOpen = false;
        shutterWaiting = false;
        measureReady = false;

        // setShuttering dereferences shutterController, so initCore must have run before start.
        shutterRequestPending = true;
        shutterController.setShuttering(false);

        // A second start while a listener is attached changes nothing else; stop clears the
        // listener first.
        if (this.listener == null) {
            this.listener = listener;
        } else {
            return;
        }

        if (executor == null) executor = Executors.newSingleThreadExecutor();
        if (imageTask != null) {
            imageTask.running = false;
            // Waits for any older task to leave its loop so two tasks never read the frame source
            // at once.
            try { imageTaskFuture.get(); } catch (Exception e) { e.printStackTrace(); }
            imageTask = null;
            imageTaskFuture = null;
        }
        imageTask = new ImageFetchTask();
        imageTaskFuture = executor.submit(imageTask);
    }

    /**
     * Little-endian: bytes 0x34, 0x12 at pos and pos+1 give 0x1234; pos+1 must be inside buf.
     */
    public final short readShort(byte[] buf, int pos) {
        int lowByte = buf[pos] & 0xFF;
        int highByte = buf[pos + 1] & 0xFF;
        return (short) (lowByte | (highByte << 8));
    }

    public void setSmoothing(boolean enable) {
        smoothing = enable;
    }

    /**
     * Writes the shared static settings, so they apply to every instance and take effect at the
     * next 25-frame push.
     */
    public void setAutoShutter(boolean enable, long intervalMsMin, long intervalMsMax) {
        autoShutterEnabled = enable;
        shutterMinIntervalMs = intervalMsMin;
        shutterMaxIntervalMs = intervalMsMax;
    }

    /**
     * A fixed value; it does not depend on the frame source or on taskDelayMs.
     */
    public int getFrameRate() {
        return 10;
    }

    /**
     * Returns 0 when the SDK has not been created or has been destroyed.
     */
    public int getMeasureMode() {
        if (sdk == null)
            return 0;
        return sdk.guideCoreGetMeasureMode();
    }

    public void setBrightness(int percent) {
        int bit = 0;
        if (percent < 0 || percent > 100)
            return;
        // Maps 0–100 to 0–256 with rounding: 50 gives 128.5, truncated to 128; out-of-range input
        // is ignored.
        bit = (int)(percent * 2.56 + 0.5);
        if (sdk != null) {
            sdk.guideCoreSetBright(bit);
        }
    }

    public void setContrast(int percent) {
        int bit = 0;
        if (percent < 0 || percent > 100)
            return;
        // Maps 0–100 to 0–512: 50 gives 256, 100 gives 512.
        bit = (int)(percent * 5.12 + 0.5);
        if (sdk != null) {
            sdk.guideCoreSetContrast(bit);
        }
    }

    /**
     * Only values in 0.9–1.0 inclusive are accepted; anything else, or no SDK, returns false
     * without a change.
     */
    public boolean setEmissivity(float epsilon) {
        if (epsilon > 1.0f)
            return false;
        if (epsilon < 0.9f)
            return false;
        if (sdk == null)
            return false;
        sdk.guideCoreSetEmissivity(epsilon);
        return true;
    }

    /**
     * The default palette is loaded first, so a negative index leaves palette_256_2 in place.
     */
    public void changePalette(int paletteIndex) {
        palette = AppUtils.loadPalette(context, PaletteIds.palette_256_2);
        if (paletteIndex < 0) {
            String msg = "changePalette " + paletteIndex + " < 0 ";
            DebugLog.log();
            return;
        }
        if (paletteIndex > 9) {
            String msg = "changePalette " + paletteIndex + " > 9";
            DebugLog.log();
            // Ask the frame source for a custom palette.
            if (!frameSource.copyPattern(paletteIndex, palette)) {
                // Fallback to default palette if reading fails.
                palette = AppUtils.loadPalette(context, PaletteIds.palette_256_2);
            }
            // A custom index needs frameSource to be set; if copyPattern returns false, the
            // default is reloaded before returning.
            return;
        }
        String msg = "changePalette " + paletteIndex;
        DebugLog.log();
        int paletteResId = PaletteIds.palette_256_2;
        switch (paletteIndex) {
            case 0 -> paletteResId = PaletteIds.palette_256_0;
            case 1 -> paletteResId = PaletteIds.palette_256_1;
            case 2 -> paletteResId = PaletteIds.palette_256_2;
            case 3 -> paletteResId = PaletteIds.palette_256_3;
            case 4 -> paletteResId = PaletteIds.palette_256_4;
            case 5 -> paletteResId = PaletteIds.palette_256_5;
            case 6 -> paletteResId = PaletteIds.palette_256_6;
            case 7 -> paletteResId = PaletteIds.palette_256_7;
            case 8 -> paletteResId = PaletteIds.palette_256_8;
            case 9 -> paletteResId = PaletteIds.palette_256_9;
        }
        // Index 2 and the switch's fall-through both end up with palette_256_2.
        palette = AppUtils.loadPalette(context, paletteResId);
    }

    public boolean setTaskDelay(long delayMs) {
        taskDelayMs = delayMs;
        return true;
    }

    public int getNoNucFpaDelta() { return noNucFpaDelta; }

    public void setNoNucFpaDelta(int delta) { noNucFpaDelta = delta; }

    public int getNucFpaDelta() { return nucFpaDelta; }

    /**
     * Accepts 1–200 only, and returns false when the SDK is not present.
     */
    public boolean setTffParam(int timeMs) {
        if (timeMs < 1 || timeMs > 200)
            return false;
        if (sdk == null)
            return false;
        sdk.guideCoreSetTffParam(timeMs);
        return true;
    }

    /**
     * Uses a temporary palette for this one render, so the palette used by the live task is left
     * as it is.
     */
    public void getImage(Bitmap dst, int paletteIndex) {
        if (dst == null) {
            return;
        }
        int paletteResId = PaletteIds.palette_256_2;
        // Negative indices keep this default, and index 2 reaches the same resource through the
        // switch's default.
        int[] tmpPalette = AppUtils.loadPalette(context, paletteResId);

        if (paletteIndex < 0) {
            String msg = "getImage " + paletteIndex + " < 0 ";
            DebugLog.log();
        } else if (paletteIndex > 9) {
            String msg = "getImage " + paletteIndex + " > 9";
            DebugLog.log();
            // Ask the frame source for a custom palette.
            if (!frameSource.copyPattern(paletteIndex, tmpPalette)) {
                // Fallback to default palette if reading fails.
                tmpPalette = AppUtils.loadPalette(context, paletteResId);
            }
        } else {
            switch (paletteIndex) {
                case 0: paletteResId = PaletteIds.palette_256_0; break;
                case 1: paletteResId = PaletteIds.palette_256_1; break;
                case 3: paletteResId = PaletteIds.palette_256_3; break;
                case 4: paletteResId = PaletteIds.palette_256_4; break;
                case 5: paletteResId = PaletteIds.palette_256_5; break;
                case 6: paletteResId = PaletteIds.palette_256_6; break;
                case 7: paletteResId = PaletteIds.palette_256_7; break;
                case 8: paletteResId = PaletteIds.palette_256_8; break;
                case 9: paletteResId = PaletteIds.palette_256_9; break;
                default: break;
            }
            tmpPalette = AppUtils.loadPalette(context, paletteResId);
        }

        if (sdk != null) {
            sdk.guideCoreGetImage(dst, tmpPalette);
        }
    }

    /**
     * Unlike the setters, this does not check sdk, so it needs initCore to have run and destroy
     * not to have run.
     */
    public float y16ToTemp(short y16) {
        return sdk.guideCoreMeasureTempByY16(y16);
    }

    /**
     * Loops until running is cleared by stop or start, then returns 0, which stop reads through
     * the Future.
     */
    public class ImageFetchTask implements Callable {

        public volatile boolean running = true;

        @Override
        public Object call() {
            while (running) {
                try {
                    // While capture is paused or the source is cleared, the loop only sleeps
                    // taskDelayMs; with a delay of 0 it checks again at once.
                    if (GuideCore.this.running && frameSource != null) {
                        byte[] frameBytes = frameSource.readFrame();
                        // Only frames of exactly 25600 bytes are processed; the header shorts are
                        // at byte offsets 16 to 25.
                        if (frameBytes != null && frameBytes.length == 25600) {
                            // parse for mStartUpShutterTemp, mRealtimeShutterTemp, mLensTemp, mFocalPlaneTemp, mShutterStatus
                            startUpShutterTemp = readShort(frameBytes, 16);
                            realtimeShutterTemp = readShort(frameBytes, 18);
                            lensTemp = readShort(frameBytes, 20);
                            focalPlaneTemp = readShort(frameBytes, 22);
                            shutterStatus = readShort(frameBytes, 24);
                            String paramMsg = "updateMeasureParam java:mStartUpShutterTemp =  " + startUpShutterTemp + ", mRealtimeShutterTemp = " + getRealtimeShutterTemp(GuideCore.this) + ", mLensTemp = " + getLensTemp(GuideCore.this) + ", mFocalPlaneTemp = " + focalPlaneTemp + ", mShutterStatus = " + shutterStatus;
                            DebugLog.log();

                            // Renders into the shared bitmap that the listener receives, using the
                            // current palette, mirror, smoothing and rotation.
                            sdk.guideCoreConvertXToImage(frameBytes, getBitmap(GuideCore.this), palette, mirrored, smoothing, rotation);

                            // Copy the current Y16 frame from the SDK.
                            sdk.guideCoreGetCurrentY16(y16Frame);

                            // Frames are delivered only while the status is 0 and measurement is
                            // ready, so frames taken during shuttering are not passed on.
                            if (shutterStatus == 0 && isMeasureReady(GuideCore.this)) {
                                // Deliver preview + Y16 to the listener.
                                FrameListener frameListener = listener;
                                if (frameListener != null) {
                                    frameListener.onFrame(getBitmap(GuideCore.this), y16Frame);
                                }
                                // Reads the centre pixel chosen in initCore, so centerTemp follows
                                // the rotation set there.
                                centerTemp = sdk.guideCoreMeasureTempByY16(y16Frame[centerIndex]);
                                String centerMsg = "mCenterTemp " + centerTemp;
                            }

                            // Status 1: let the SDK update B from this frame.
                            if (shutterStatus == 1) {
                                sdk.guideCoreUpdateB(frameBytes);
                            }

                            // When the status goes from 1 back to 0, turn off shutter.
                            if (shutterStatus == 0 && lastShutterStatus == 1) {
                                shutterOpen = false;
                                shutterController.setShuttering(false);
                            }
                            // Kept so the next frame can detect the 1 → 0 change.
                            lastShutterStatus = shutterStatus;

                            frameCounter++;

                            // Reset the shutter after shutterCountLimit frames in shutter state.
                            if (shutterRecoverEnabled) {
                                if (shutterWaiting && shutterOpen) {
                                    // With the limit at 150, the shutter opening before frame 1
                                    // gives counts on frames 2 to 151, and frame 151 forces the
                                    // shutter closed.
                                    shutterCount++;
                                    String countMsg = "shutterRecover: isShutterCount = " + getShutterCount(GuideCore.this);
                                    if (getShutterCount(GuideCore.this) == shutterCountLimit) {
                                        setShutterCount(GuideCore.this, 0);
                                        shutterWaiting = false;
                                        shutterOpen = false;
                                        shutterController.setShuttering(false);
                                    }
                                }
                                if (!shutterOpen) {
                                    setShutterCount(GuideCore.this, 0);
                                    shutterWaiting = false;
                                }
                                // The value copied here decides whether the next frame counts.
                                shutterWaiting = shutterOpen;
                            }

                            if (shutterRequestPending) {
                                // The raw reading is divided by 100 before it is passed, so 3150
                                // becomes 31.5.
                                shutterController.requestShutter(focalPlaneTemp / 100.0f);
                                shutterRequestPending = false;
                            }

                            // Every 25 frames, push parameters to the shutter controller.
                            if (frameCounter % 25 == 0) {
                                // Resetting keeps the counter within 0–24 between pushes, so it
                                // does not grow without bound.
                                frameCounter = 0;
                                if (isMeasureReady(GuideCore.this)) {
                                    // The first push after measureReady sends the interval bounds;
                                    // later pushes send the deltas and the lens and shutter
                                    // readings, all divided by 100.
                                    if (!paramsSent) {
                                        paramsSent = true;
                                        shutterController.setTimerConfig(
                                                isAutoShutterEnabled(),
                                                shutterMinIntervalMs,
                                                shutterMaxIntervalMs,
                                                focalPlaneTemp / 100.0f);
                                    } else {
                                        shutterController.updateTimer(
                                                isAutoShutterEnabled(),
                                                getNucFpaDelta(),
                                                getNoNucFpaDelta(),
                                                focalPlaneTemp / 100.0f,
                                                getLensTemp(GuideCore.this) / 100.0f,
                                                getRealtimeShutterTemp(GuideCore.this) / 100.0f);
                                    }
                                }
                            }
                        } else {
                            DebugLog.log();
                            // Sleeping 10 ms here keeps a stream of bad frames from spinning the
                            // loop when taskDelayMs is 0.
                            try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
                            // An invalid frame skips the regular task delay.
                            continue;
                        }
                    }
                } catch (Exception e) {
                    // Any exception is logged and the loop goes on after the normal delay, so one
                    // bad frame does not end the task.
                    String errorMsg = "GetImageTask Exception " + e.getMessage();
                    DebugLog.log();
                    e.printStackTrace();
                }
                try { Thread.sleep(taskDelayMs); } catch (InterruptedException e) { e.printStackTrace(); }
            }
            DebugLog.log();
            return 0;
        }
    }
}
