/*
 * Runs one thermal measurement session on top of a GuideCore that reads from a GuiderFrameReader.
 * initGuide builds and configures the core, and resumeGuide starts it with frameCallback. Each
 * frame then goes through these steps in order: a timed delta schedule, an adaptive task-delay
 * loop, image extraction into reused bitmaps, center, max and min temperatures with neighbourhood
 * averaging and smoothing, automatic range switching, and finally the Listener. pauseGuide,
 * releaseGuide and release shut things down, each one further than the last. Calibration values
 * and range packets go to the device through CameraController register and command calls.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import app.guide.core.GuideCore;
import app.imaging.SlidingStats;
import app.guide.api.FrameListener;
import app.shutter.ShutterController;
import camera.usb.control.CameraController;
import app.usb.util.ByteUtils;
import app.usb.util.DebugFlags;

import com.mitezo.guidelib.GuideSdkMitezo;
import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.CalibrationBean;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;
import com.mitezo.uti120_mob.beans.PixObj;

import java.util.ArrayList;
import java.util.List;

public class MeasureController {
            /**
             * Must be assigned before initGuide, which writes baseIndex into it and hands it to
             * initCore. onFrame reads its stability flag and four temperatures from it. release
             * releases it and sets the field to null.
             */
            public GuiderFrameReader frameReader;
            public GuideCore guideCore;
            public Context context;
            public Listener listener;
            /**
             * Carries register writes, the upload-status command and range packets. release sends
             * one last register command while the connection check passes, then releases it with
             * context and clears the field.
             */
            public CameraController usbChannel;
            public UsbDevice usbDevice;
            /**
             * Set to true by SoftUpdateStarter.update and to false by its stop.
             */
            public boolean running;
            /**
             * True only after resumeGuide has started guideCore without an exception. pauseGuide
             * and releaseGuide clear it. Because resumeGuide returns at once while it is true, a
             * second resume cannot start the core twice.
             */
            public boolean measuring;
            /**
             * onFrame adds to this only while it is below 5, so it stops at 5 and nothing here
             * resets it.
             */
            public int frameCount;
            /**
             * 上次重新计算延时的时间
             */
            public long lastDelayTime;
            /**
             * Ten bitmaps are allocated lazily with the size and config of the first frame that
             * reaches the copy step, then reused for every later frame. Slot 0 receives a copy of
             * the incoming bitmap, and getImage fills slots 1 to 7.
             */
            public Bitmap bitmapSlot0;
            public Bitmap bitmapSlot1;
            public Bitmap bitmapSlot2;
            public Bitmap bitmapSlot3;
            public Bitmap bitmapSlot4;
            public Bitmap bitmapSlot5;
            public Bitmap bitmapSlot6;
            public Bitmap bitmapSlot7;
            public Bitmap bitmapSlot8;
            public Bitmap bitmapSlot9;
            /**
             * Refilled in place on each frame with slots 0 to 7. The listener therefore gets the
             * same list and the same bitmap objects every time, and the next frame overwrites
             * them, so a receiver that keeps a frame has to copy it.
             */
            public List<Bitmap> bitmapList=new ArrayList<>();
            /**
             * SoftUpdateStarter copies this into DeviceInitTask.saveFiles before starting the init
             * task.
             */
            public boolean autoMode = true;

        /**
         * Set at the end of a successful initGuide. The staged delta schedule in onFrame measures
         * elapsed time from this value, so every new init restarts the schedule at its first
         * stage.
         */
        public long startTime;
                // 中心、最高、最低温度的平滑滤波（窗口5）
                public SlidingStats centerFilter = new SlidingStats(5);
                public SlidingStats maxFilter = new SlidingStats(5);

                public SlidingStats minFilter = new SlidingStats(5);

                // 计数跳过的帧数，每 skipLimit 帧重新计算一次 sleep
                public int skipCount = 0;
                // 多少帧重新计算一次延时
                public int skipLimit = 300;
                // 期望帧率
                public int fpsTarget = 15;


                /**
                 * 处理帧
                 */
                public FrameListener frameCallback = new FrameListener() {
                            @Override
                            public void onFrame(Bitmap bitmap, short[] y16) {
                            // Any exception in a frame is printed and the frame is dropped without
                            // reaching the listener. One example is a bitmap whose size differs
                            // from the slots allocated earlier, which makes setPixels throw.
                            try {

                                // ====== 级联 shutterDelta 与 nucFpaDelta 调整 ======
                                {
                                    // Staged schedule, timed from startTime (set at the end of
                                    // initGuide). Minutes 0–3 use noNucFpaDelta 80 and nucFpaDelta 120.
                                    // Minutes 3–6 use 50 and 100. Minutes 6–8 use 30 and 60 and
                                    // enable the 60 s auto shutter. From minute 8 on, nothing is
                                    // changed. For example, a frame at 4.5 minutes forces 50 and
                                    // 100.
                                    long currentTime = System.currentTimeMillis();
                                    long timeDifference = currentTime - startTime;
                                    // 仅在启动后 10 分钟内分阶段调整，之后不再调整
                                    if (timeDifference < (10 * 60 * 1000)) {
                                        // Both values are read once, before any check, so a write
                                        // made in this frame does not change which branch runs.
                                        // The first stage writes the field directly, while later
                                        // stages go through setNoNucFpaDelta.
                                        int shutterDelta = guideCore.noNucFpaDelta;
                                        int nucFpaDelta = guideCore.nucFpaDelta;
                                        if (timeDifference < (1 * 60 * 1000)) {
                                            if (shutterDelta != 80) {
                                                Log.d(TAG, ">>>>>>shutterDelta!=ShutterDelta_1>>>>>>>>>>:" + shutterDelta);
                                                guideCore.noNucFpaDelta = 80;
                                            }
                                            if (nucFpaDelta != 120) {
                                                guideCore.nucFpaDelta = 120;
                                            }
                                        } else if (timeDifference < (2 * 60 * 1000)) {
                                            if (shutterDelta != 80) {
                                                Log.d(TAG, ">>>>>>shutterDelta!=ShutterDelta_2>>>>>>>>>>:" + shutterDelta);
                                                guideCore.setNoNucFpaDelta(80);
                                            }
                                            if (nucFpaDelta != 120) {
                                                guideCore.nucFpaDelta = 120;
                                            }
                                        } else if (timeDifference < (3 * 60 * 1000)) {
                                            if (shutterDelta != 80) {
                                                Log.d(TAG, ">>>>>>shutterDelta!=ShutterDelta_3>>>>>>>>>>:" + shutterDelta);
                                                getGuideCore(MeasureController.this).setNoNucFpaDelta(80);
                                            }
                                            if (nucFpaDelta != 120) {
                                                guideCore.nucFpaDelta = 120;
                                            }
                                        } else if (timeDifference < (4 * 60 * 1000)) {
                                            if (shutterDelta != 50) {
                                                Log.d(TAG, ">>>>>>shutterDelta!=ShutterDelta_4>>>>>>>>>>:" + shutterDelta);
                                                getGuideCore(MeasureController.this).setNoNucFpaDelta(50);
                                            }
                                            if (nucFpaDelta != 100) {
                                                guideCore.nucFpaDelta = 100;
                                            }
                                        } else if (timeDifference < (5 * 60 * 1000)) {
                                            if (shutterDelta != 50) {
                                                Log.d(TAG, ">>>>>>shutterDelta!=ShutterDelta_5>>>>>>>>>>:" + shutterDelta);
                                                getGuideCore(MeasureController.this).setNoNucFpaDelta(50);
                                            }
                                            if (nucFpaDelta != 100) {
                                                guideCore.nucFpaDelta = 100;
                                            }
                                        } else if (timeDifference < (6 * 60 * 1000)) {
                                            if (shutterDelta != 50) {
                                                Log.d(TAG, ">>>>>>shutterDelta!=ShutterDelta_6>>>>>>>>>>:" + shutterDelta);
                                                getGuideCore(MeasureController.this).setNoNucFpaDelta(50);
                                            }
                                            if (nucFpaDelta != 100) {
                                                guideCore.nucFpaDelta = 100;
                                            }
                                        } else if (timeDifference < (7 * 60 * 1000)) {
                                            if (shutterDelta != 30) {
                                                Log.d(TAG, ">>>>>>shutterDelta!=ShutterDelta_7>>>>>>>>>>:" + shutterDelta);
                                                getGuideCore(MeasureController.this).setNoNucFpaDelta(30);
                                                // Auto shutter is only re-enabled when noNucFpaDelta
                                                // differed. If noNucFpaDelta is already 30 when this
                                                // stage starts, this call is skipped.
                                                getGuideCore(MeasureController.this).setAutoShutter(true, 60 * 1000, 0);
                                            }
                                            if (nucFpaDelta != 60) {
                                                guideCore.nucFpaDelta = 60;
                                            }
                                        } else if (timeDifference < (8 * 60 * 1000)) {
                                            if (shutterDelta != 30) {
                                                Log.d(TAG, ">>>>>>shutterDelta!=ShutterDelta_8>>>>>>>>>>:" + shutterDelta);
                                                getGuideCore(MeasureController.this).setNoNucFpaDelta(30);
                                                getGuideCore(MeasureController.this).setAutoShutter(true, 60 * 1000, 0);
                                            }
                                            if (nucFpaDelta != 60) {
                                                guideCore.nucFpaDelta = 60;
                                            }
                                        }
                                    }
                                }
                                // The schedule above runs even when the bitmap is null. Only the
                                // work from here on is skipped, and that includes the skip
                                // counter.
                                if (bitmap == null) { //检查当前数据状态是否为有效数据
                                    return;
                                }
                                    // ====== 自适应转发间隔调整：每 skipLimit 帧重新计算一次 sleep ======
                                    if (skipCount < skipLimit) {
                                        skipCount++;
                                    } else {
                                        long elapsed = System.currentTimeMillis() - lastDelayTime;
                                        long currentDelay = getGuideCore(MeasureController.this).taskDelayMs;
                                        // 期望间隔渐进逼近：每帧间隔目标按跳过窗口分摊（整数运算）
                                        float adjustDelayTime = 1000L / fpsTarget - elapsed / skipLimit + currentDelay;
                                        Log.d(TAG, ">>>>>>delayTime_new: >>>>>>>>>>:" + adjustDelayTime+"_"+elapsed+"_"+currentDelay);
                                        if (adjustDelayTime < 10) {
                                              adjustDelayTime = 10;
                                        }
                                        getGuideCore(MeasureController.this).setTaskDelay(Math.round(adjustDelayTime));
                                        // The timestamp is taken after setTaskDelay, so the next
                                        // elapsed value covers the following window of counted
                                        // frames.
                                        lastDelayTime = System.currentTimeMillis();
                                        skipCount = 0;
                                    }
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    // An unstable reader is reset and the frame is dropped before
                                    // any bitmap is touched.
                                    if (!frameReader.isFrameStable()) {
                                        // 数据接收中，尚未稳定
                                        frameReader.reset();
                                        return;
                                    }
                                    // frameCount is only counted here and does not gate the rest
                                    // of the frame.
                                    if (frameCount < 5) { //前5帧只计数
                                        incrementFrameCount(MeasureController.this);
                                    }
                                    if (isAbnormal(MeasureController.this)) { //检查当前数据状态是否为设备数据异常状态
                                        return;
                                    }
                                    // The pixels are copied into slot 0 instead of keeping the
                                    // caller's bitmap, so the list still holds this frame's image
                                    // after onFrame returns, until the next frame replaces it.
                                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                                    if (bitmapSlot0 == null) {
                                        bitmapSlot0 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }
                                    bitmapSlot0.setPixels(pixels, 0, width, 0, 0, width, height);

                                    if (bitmapSlot1 == null) {
                                        bitmapSlot1 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }
                                    if (bitmapSlot2 == null) {
                                        bitmapSlot2 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }

                                    if (bitmapSlot3 == null) {
                                        bitmapSlot3 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }
                                    if (bitmapSlot4 == null) {
                                        bitmapSlot4 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }
                                    if (bitmapSlot5 == null) {
                                        bitmapSlot5 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }
                                    if (bitmapSlot6 == null) {
                                        bitmapSlot6 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }
                                    if (bitmapSlot7 == null) {
                                        bitmapSlot7 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }
                                    if (bitmapSlot8 == null) {
                                        bitmapSlot8 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }
                                    if (bitmapSlot9 == null) {
                                        bitmapSlot9 = Bitmap.createBitmap(width, height, bitmap.getConfig());
                                    }

                                    // The return value of getFrameRate is discarded here, in the
                                    // same way as in initGuide and applySettings.
                                    getGuideCore(MeasureController.this).getFrameRate();
                                    // getImage fills slots 1 to 7 using indices 10 to 16. That is
                                    // the same base of 10 that initGuide writes into
                                    // frameReader.baseIndex and that applySettings adds to the
                                    // palette number.
                                    getGuideCore(MeasureController.this).getImage(bitmapSlot1, 10);
                                    getGuideCore(MeasureController.this).getImage(bitmapSlot2, 11);
                                    getGuideCore(MeasureController.this).getImage(bitmapSlot3, 12);
                                    getGuideCore(MeasureController.this).getImage(bitmapSlot4, 13);
                                    getGuideCore(MeasureController.this).getImage(bitmapSlot5, 14);
                                    getGuideCore(MeasureController.this).getImage(bitmapSlot6, 15);
                                    getGuideCore(MeasureController.this).getImage(bitmapSlot7, 16);
                                    getBitmapList(MeasureController.this).clear();
                                    getBitmapList(MeasureController.this).add(bitmapSlot0);
                                    getBitmapList(MeasureController.this).add(bitmapSlot1);
                                    getBitmapList(MeasureController.this).add(bitmapSlot2);
                                    getBitmapList(MeasureController.this).add(bitmapSlot3);
                                    getBitmapList(MeasureController.this).add(bitmapSlot4);
                                    getBitmapList(MeasureController.this).add(bitmapSlot5);
                                    getBitmapList(MeasureController.this).add(bitmapSlot6);
                                    getBitmapList(MeasureController.this).add(bitmapSlot7);
                                    //单独prosessor处理
                                    Y16FrameProcessor processor = new Y16FrameProcessor(y16, 90, 120);
                                    // The processor treats the raw y16 array as a 90-by-120 grid.
                                    // Its center, max and min coordinates set the three
                                    // neighbourhoods below and are passed unchanged to the
                                    // listener.
                                    processor.run();
                                    List<PixObj> centerNeighbors = Y16FrameProcessor.neighborhoodOf(processor.centerX, processor.centerY, 90, 120);
                                    List<PixObj> maxNeighbors = Y16FrameProcessor.neighborhoodOf(processor.maxX, processor.maxY, 90, 120);
                                    List<PixObj> minNeighbors = Y16FrameProcessor.neighborhoodOf(processor.minX, processor.minY, 90, 120);
                                    // These single-pixel temperatures are the ones that range
                                    // switching sees. The neighbourhood averages below replace
                                    // them only after adjustMeasureRange has run.
                                    float centerTemp = getGuideCore(MeasureController.this).y16ToTemp(processor.centerValue);//中心测温点温度值
                                    float maxTemp = getGuideCore(MeasureController.this).y16ToTemp(processor.maxValue);//最高点温度值
                                    float minTemp = getGuideCore(MeasureController.this).y16ToTemp(processor.minValue);//最低点温度值
                                    //执行切档
                                    if (!MyApp.getInstance().getConfig().isCalibrationMode) {
                                        // Range switching is skipped while the app config is in
                                        // calibration mode, so the device stays in whatever
                                        // measure mode it is already in.
                                        adjustMeasureRange(maxTemp);
                                    }
                                    // 中心点邻域平均
                                    if (y16 != null && y16.length == (90 * 120)) {
                                        // Averaging runs only when y16 holds exactly 90 × 120 =
                                        // 10800 values; otherwise the single-pixel readings stay.
                                        // The index PostY * 90 + PostX uses 90 as the row length.
                                        // Each neighbour is converted to a temperature before it
                                        // is summed, so the result averages temperatures, not raw
                                        // y16 counts.
                                        float tempSum = 0;
                                        for (PixObj pixObj : centerNeighbors) {
                                            short valCurr = y16[pixObj.PostY * 90 + pixObj.PostX];
                                            tempSum = tempSum + getGuideCore(MeasureController.this).y16ToTemp(valCurr);
                                        }
                                        centerTemp = tempSum / centerNeighbors.size();
                                    }
                                    // 最高点邻域平均
                                    if (y16 != null && y16.length == (90 * 120)) {
                                        float tempSum = 0;
                                        for (PixObj pixObj : maxNeighbors) {
                                            short valCurr = y16[pixObj.PostY * 90 + pixObj.PostX];
                                            tempSum = tempSum + getGuideCore(MeasureController.this).y16ToTemp(valCurr);
                                        }
                                        maxTemp = tempSum / maxNeighbors.size();
                                    }
                                    // 最低点邻域平均
                                    if (y16 != null && y16.length == (90 * 120)) {
                                        float tempSum = 0;
                                        for (PixObj pixObj : minNeighbors) {
                                            short valCurr = y16[pixObj.PostY * 90 + pixObj.PostX];
                                            tempSum = tempSum + getGuideCore(MeasureController.this).y16ToTemp(valCurr);
                                        }
                                        minTemp = tempSum / minNeighbors.size();
                                    }
                                    // Each of the three readings feeds its own filter once for
                                    // every frame that gets this far. Frames dropped earlier add
                                    // no sample.
                                    float smoothedCenter = (float) centerFilter.addSample(centerTemp);
                                    float smoothedMax = (float) maxFilter.addSample(maxTemp);
                                    float smoothedMin = (float) minFilter.addSample(minTemp);
                                    // The filters have already advanced above even when no
                                    // listener is set, so their state stays current if a listener
                                    // is attached later.
                                    Listener listener= getListener(MeasureController.this);
                                    if(listener==null){
                                        return;
                                    }
                                    // The temperature order here is max, min, center, which is not
                                    // the center, max, min order they are computed in.
                                    listener.onFrame(getBitmapList(MeasureController.this),y16,
                                            smoothedMax,smoothedMin, smoothedCenter,
                                            processor.maxX,processor.maxY,
                                            processor.minX,processor.minY,
                                            processor.centerX,processor.centerY,
                                            getFrameReader(MeasureController.this).startUpShutterTemp,
                                            getFrameReader(MeasureController.this).realtimeShutterTemp,
                                            getFrameReader(MeasureController.this).lensTemp,
                                            getFrameReader(MeasureController.this).focalPlaneTemp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            }
                        };


                /**
                 * Time of the last range packet sent. adjustMeasureRange holds back any switch
                 * within 5000 ms of it. While it is still 0, the first switch is not delayed.
                 */
                public long lastSetRangeTime;
                /**
                 * While this is true, onFrame drops each frame after the stability check and
                 * before any bitmap work.
                 */
                public boolean abnormal;
                /**
                 * Pending-switch flag. adjustMeasureRange raises it and clears it.
                 */
                public boolean rangeAdjusting;
                /**
                 * 调整测温标度（切档）
                 * @param maxTemp 最高温度
                 */
              public void adjustMeasureRange(float maxTemp) {
                    try {
                            // Switching uses a gap between thresholds. Above 150 °C mode 1 is
                            // requested, below 120 °C mode 0 is requested, and in between no new
                            // request is made. rangeAdjusting stays set until a switch is actually
                            // sent, or until maxTemp is between the thresholds when it could be.
                            if (guideCore == null||frameReader==null) {
                                return;
                            }
                        // The mode is read on every call, so a request is raised only when maxTemp
                        // is on the wrong side for the current mode. Example: 160 °C in mode 0
                        // raises the flag, while 160 °C in mode 1 does not.
                        int mode = guideCore.getMeasureMode();
                        if (maxTemp > 150.0f) {
                            if (mode != 1) {
                                rangeAdjusting = true;
                            }
                        } else if (maxTemp < 120.0f) {
                            if (mode != 0) {
                                rangeAdjusting = true;
                            }
                        }
                        if (rangeAdjusting) {//当前点温度明显超过温区，切档
                            long now = System.currentTimeMillis();
                            // While throttled, the method returns with the flag still set, so
                            // later frames retry the switch once 5 s have passed. Example: a
                            // request raised 2 s after the last switch waits about 3 more seconds
                            // of frames.
                            if (now - lastSetRangeTime < 5000) { //上次切档的时间距离5秒内, 仅输出状态
                                int shutterStatus = frameReader.getDeviceStatus();
                                int statusNow = frameReader.status;
                                if (DebugFlags.DEBUG) {
                                    Log.d("checkMeasureRange_Auto", " After setMeasureRange >>>>> shutterStatus:>>>>>>>>>>>>>" + shutterStatus+"=?"+statusNow);
                                }
                                return;
                            }
                            // A non-zero reader status also returns with the flag kept, so the
                            // switch waits until the status is 0.
                            if (frameReader.status != 0) { //状态非0时不切档
                                return;
                            }
                            // The mode sent comes from the current maxTemp, not from the value
                            // that raised the flag. A flag still pending when maxTemp is 130 sends
                            // nothing and is cleared.
                            if (maxTemp > 150.0f) {
                                    setMeasureRangeNow(1, maxTemp);
                            } else if (maxTemp < 120.0f) {
                                    setMeasureRangeNow(0, maxTemp);
                            }
                            // The flag is cleared even when setMeasureRangeNow returns early or
                            // its own catch absorbs an error. After a failed send, a new attempt
                            // happens only when a later frame raises the flag again.
                            rangeAdjusting = false; //切档完成
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                /**
                 * 释放Guide资源
                 */
                public final void releaseGuide() {
                    try {
                        if (guideCore != null) {
                            // running is cleared and measure mode 0 is sent before stop and
                            // destroy, so a released device is left in mode 0. Setting the field
                            // to null makes pauseGuide, resumeGuide, applySettings and
                            // setMeasureRangeNow do nothing until the next initGuide.
                            guideCore.running = false;
                            if (guideCore.sdk != null) {
                                guideCore.sdk.guideCoreSetMeasureMode(0);
                            }
                            guideCore.stop();
                            guideCore.destroy();
                            guideCore = null;
                        }
                        // measuring is cleared even when no core existed, which leaves a later
                        // resumeGuide free to start one.
                        measuring = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                /**
                 * 初始化GuideCore
                 */
                public final boolean initGuide() {
                    // frameReader must already be set, because baseIndex is written into it. If any
                    // step throws, this returns false, but guideCore may already hold a partly
                    // initialised instance.
                    try {
                        // The new core replaces guideCore without releasing any previous one.
                        // requestUploadStatus calls releaseGuide first for that reason.
                        guideCore = new GuideCore(context);
                        guideCore.getFrameRate();
                        int paletterCount = 10;
                        Log.d("paletterCount_guide", ">>>>>>>paletterCount_guide>>>>>>>>>>>>>>>>>>>>" + paletterCount);
                        frameReader.baseIndex = paletterCount;
                        //初始化参数
                        int paletteIndex = 3;
                        float zoom = 2f;
                        int rotation = 3;

                        guideCore.initCore(frameReader, paletteIndex, zoom, rotation);
                        guideCore.smoothing = false;
                        ShutterController shutterController = guideCore.shutterController;
                        if (shutterController != null) {
                            shutterController.shutterDelay = 400L;
                        }

                        // The auto shutter starts disabled here. Only the schedule in onFrame
                        // turns it on later.
                        guideCore.setAutoShutter(false, 60 * 1000, 0);
                        guideCore.shutterRecoverEnabled = true;

                        guideCore.setTffParam(5);

                        // The two deltas match the first stage of the onFrame schedule, so the
                        // schedule has nothing to change until its later stages. A task delay of
                        // 10 ms is also the floor that the adaptive delay loop clamps to.
                        guideCore.taskDelayMs = 10L;
                        guideCore.noNucFpaDelta = 80;
                        guideCore.nucFpaDelta = 120;
                        // startTime is set last, and only when every earlier step has succeeded,
                        // so the schedule clock starts once the core is fully configured.
                        startTime=System.currentTimeMillis();
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                /**
                 * 暂停 GuideCore
                 */
                public void pauseGuide() {
                    try {
                        if (guideCore != null) {
                            // Pausing keeps guideCore allocated so that resumeGuide can start it
                            // again. resumeGuide replaces the 500 ms delay set here with 10 ms.
                            // measuring is cleared even if stop throws.
                            guideCore.stop();
                            guideCore.taskDelayMs = 500L;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    measuring=false;
                }
        /**
         * 恢复 GuideCore
         */
        public void resumeGuide() {
            if (measuring) {
                return;
            }
            if (guideCore != null) {
                try {
                    // If start throws, measuring stays false and a later call can try again.
                    guideCore.start(frameCallback);
                    guideCore.taskDelayMs = 10L;
                    measuring=true;
                } catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

        /**
         * Returns false when guideCore is null, or when an exception stops it part-way through,
         * with the earlier settings already applied.
         */
        public boolean applySettings() {
            try {
                if (guideCore == null) {
                    // Guide 尚未初始化，视为应用失败
                    return false;
                }
                //设置色板
                int colorPalate = MyApp.instance.getConfig().colorPalate;
                guideCore.getFrameRate();
                // Config palette numbers are shifted by 10 before changePalette, which matches the
                // base index used in initGuide and in onFrame's getImage calls.
                guideCore.changePalette(colorPalate + 10);
                //设置亮度
                guideCore.setBrightness(MyApp.instance.getConfig().bright);
                //设置对比度
                guideCore.setContrast(MyApp.instance.getConfig().contrast);
                //设置测量距离
               float distance=MyApp.instance.getConfig().refDistant;
               // Distance and environment temperature are written through sdk directly and are
               // silently skipped when sdk is null. The other settings go through guideCore
               // methods. sdk is read again before the environment temperature is set.
               GuideSdkMitezo sdk = guideCore.sdk;
               if (sdk != null) {
                   sdk.guideCoreSetDistance(distance);
               }
                //设置发射率
                float emissivity=(float) MyApp.instance.getConfig().mSRateBean.value;
                guideCore.setEmissivity(emissivity);
                //设置环境温度
                float environmentTemp= MyApp.instance.getConfig().environmentTemp;
                sdk = guideCore.sdk;
                if (sdk != null) {
                    sdk.guideCoreSetEnvironmentTemp(environmentTemp);
                }
                // mirrored is set only after every earlier step has completed.
                guideCore.mirrored = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * GuideCore is released first, then the command is tried at most twice, with a 500 ms
         * sleep only after a plain false result. Returns false when initGuide fails.
         */
        public final boolean requestUploadStatus() {
            try {
                // 释放可能被占用的资源
                releaseGuide();
                // 发送外发指令，最多尝试2次
                boolean sendOrder_Set_UploadStatus = false;
                // An exception from setUploadStatus counts as a failed attempt but skips the
                // sleep, so the second attempt follows at once.
                for (int i = 0; i < 2; i++) {
                    try {
                        if (usbChannel.setUploadStatus(2)) {
                            sendOrder_Set_UploadStatus = true;
                            break;
                        } else {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!sendOrder_Set_UploadStatus) {
                    Log.e(TAG, ">>>>>>>>sendOrder_Set_UploadStatus>>>>>>>>Failed!");
                    // The listener is cast to MainActivity.ActivityCallback. A listener of any
                    // other type throws here, and the outer catch returns false.
                    if (listener != null) {
                        ((MainActivity.ActivityCallback) listener).onInitResult(false, ">>>>>>>>sendOrder_Set_UploadStatus>>>>>>>>Failed!");
                    }
                    return false;
                }
                // 初始化 GuideCore
                    if (initGuide()) {
                        // 恢复测温
                        resumeGuide();
                    } else {
                        return false;
                    }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;

        }
        /**
         * 发送指令-->切档
         *
         * @param mode 挡位
         */
        public final void setMeasureRangeNow(int mode,float maxTemp) {
            if (guideCore == null) {
                return;
            }
            // 发送指令，设置测温档位
            try {
                if (guideCore.sdk != null) {
                    // The mode is set first. Gain, integration and resolution are then read for
                    // whatever mode getMeasureMode reports after that set.
                    guideCore.sdk.guideCoreSetMeasureMode(mode);
                }
                byte gain = guideCore.sdk.guideCoreGetGain(guideCore.getMeasureMode());
                byte integration = guideCore.sdk.guideCoreGetInt(guideCore.getMeasureMode());
                byte resolution = guideCore.sdk.guideCoreGetRes(guideCore.getMeasureMode());
                // The packet is four bytes in this order: 0x00, resolution, integration, gain.
                byte[] packet = new byte[]{(byte) 0x00,
                        resolution,
                        integration,
                        gain};
                usbChannel.setMeasureRange(packet);
                    // lastSetRangeTime is updated only after setMeasureRange returns without
                    // throwing, so a failed send does not start the 5 s throttle.
                    lastSetRangeTime = System.currentTimeMillis();
                    Log.d(TAG, ">>>>>>>>>>>>>setMeasureRange >>>>>>>>>>>::" + ByteUtils.toHex(packet));

                if (listener == null) {
                    return;
                }
                // 提示成功
                String tips = "";
                // Mode 1 gets the high-range message, and every other mode gets the low-range one.
                if (mode == 1) {
                    tips = "已切档！高温段";
                } else {
                    tips = "已切档！底温段";
                }
                ((MainActivity.ActivityCallback) listener).onCalibrationMessage(mode, tips);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * These static accessors are what the anonymous frameCallback uses to reach this
         * controller's fields.
         */
        public static boolean isAbnormal(MeasureController c) {
            return c.abnormal;
        }

        public static GuideCore getGuideCore(MeasureController c) {
            return c.guideCore;
        }

        public static List getBitmapList(MeasureController c) {
            return c.bitmapList;
        }

        /**
         * Returns the count from before the increment.
         */
        public static int incrementFrameCount(MeasureController c) {
            return c.frameCount++;
        }

        public static Listener getListener(MeasureController c) {
            return c.listener;
        }

        public static GuiderFrameReader getFrameReader(MeasureController c) {
            return c.frameReader;
        }

        /**
         * 释放相关资源
         */
        public final void release() {
            // Each resource is released in its own try block, so a failure in one does not stop
            // the ones after it. The order is core, frame reader, USB channel, then the device
            // reference.
            try {
                releaseGuide();
            } catch (Exception ex) {
            }
            try {
                if (frameReader != null) {
                    frameReader.release();
                    frameReader = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (usbChannel != null) {
                    // The register command is sent only while checkConnection returns true.
                    // release(context) runs in either case.
                    if (usbChannel.checkConnection()) {
                        usbChannel.setRegisterCommon(10, 10, 1, null);
                    }
                    //释放所有相关对象
                    usbChannel.release(context);
                    usbChannel = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (usbDevice != null) {
                    usbDevice = null;
                }
            } catch (Exception e) {
            }
        }

        public boolean updateCalibration(CalibrationBean calibrationBean) {
            try {
                    Log.d("updateCal", ">>>>>updateCal bean.id>>>>>_" + calibrationBean.id);
                    // ids above 8 are refused with false. ids 0 to 8 select register pairs 17/18
                    // up to 33/34, using base = 17 + 2 × id and real = base + 1. A negative id
                    // matches no case and keeps 17 and 18.
                    if(calibrationBean.id>8){
                        return false;
                    }
                    Log.d("updateCal", ">>>>>updateCal>>>>>_" + ((int)Math.round((calibrationBean.value_base*10000))) + "_" + ((int)Math.round((calibrationBean.value_real*10000))));
                    // Each value is scaled by 10000 and rounded before it is turned into bytes.
                    // Example: value_base 1.23456 gives 12345.6, which rounds to 12346. Math.round
                    // returns a long, and the int cast keeps only its low 32 bits.
                    byte[] base = ByteUtils.intToBeBytes((int)Math.round((calibrationBean.value_base*10000)));
                    byte[] real = ByteUtils.intToBeBytes((int)Math.round((calibrationBean.value_real*10000)));
                    Log.d("updateCal", ">>>>>updateCal>>>>>"+ByteUtils.toHex(base)  +"_" + ByteUtils.toHex(real));
                    int baseRegn = 17;
                    int realRegn = 18;
                    switch (calibrationBean.id){
                        case 0:
                            baseRegn = 17;
                            realRegn = 18;
                            break;
                        case 1:
                            baseRegn = 19;
                            realRegn = 20;
                            break;
                        case 2:
                            baseRegn = 21;
                            realRegn = 22;
                            break;
                        case 3:
                            baseRegn = 23;
                            realRegn = 24;
                            break;
                        case 4:
                            baseRegn = 25;
                            realRegn = 26;
                            break;
                        case 5:
                            baseRegn = 27;
                            realRegn = 28;
                            break;
                        case 6:
                            baseRegn = 29;
                            realRegn = 30;
                            break;
                        case 7:
                            baseRegn = 31;
                            realRegn = 32;
                            break;
                        case 8:
                            baseRegn = 33;
                            realRegn = 34;
                            break;
                    }
                    // Both writes use command 4 with a count of 1. If the first write throws, the
                    // second is not sent and false is returned.
                    usbChannel.setRegisterCommon(4, baseRegn, 1, base);
                    usbChannel.setRegisterCommon(4, realRegn, 1, real);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        public boolean updateCalibrationCoefficient(CalibrationCoefficient coe) {
            try {
                Log.d("updateCal", ">>>>>updateCal bean.id>>>>>_" + coe.id);
                // ids 0 to 3 map to 49/50 through 55/56, using k = 49 + 2 × id and b = k + 1. ids
                // above 3 return false, and a negative id keeps 49 and 50.
                if(coe.id>3){
                    return false;
                }
                Log.d("updateCal", ">>>>>updateCal>>>>>_" + ((int)Math.round((coe.coe_k*10000))) + "_" + ((int)Math.round((coe.coe_b*10000))));
                // Example: a coe_k of 0.98765 times 10000 is 9876.5, which rounds to 9877. A coe_b
                // of −0.5 becomes −5000.
                byte[] coe_k = ByteUtils.intToBeBytes((int)Math.round((coe.coe_k*10000)));
                byte[] coe_b = ByteUtils.intToBeBytes((int)Math.round((coe.coe_b*10000)));
                Log.d("updateCal", ">>>>>updateCal>>>>>"+ByteUtils.toHex(coe_k)  +"_" + ByteUtils.toHex(coe_b));
                int kRegn = 49;
                int bRegn = 50;
                switch (coe.id){
                    case 0:
                        kRegn = 49;
                        bRegn = 50;
                        break;
                    case 1:
                        kRegn = 51;
                        bRegn = 52;
                        break;
                    case 2:
                        kRegn = 53;
                        bRegn = 54;
                        break;
                    case 3:
                        kRegn = 55;
                        bRegn = 56;
                        break;
                }
                usbChannel.setRegisterCommon(4, kRegn, 1, coe_k);
                usbChannel.setRegisterCommon(4, bRegn, 1, coe_b);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

    /**
     * Shared log tag for onFrame, requestUploadStatus and setMeasureRangeNow. adjustMeasureRange,
     * initGuide and the calibration methods log under their own tags.
     */
    private static final String TAG = "ContentValues";

}
