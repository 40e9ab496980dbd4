/*
 * Runs the thermal camera screen. It builds the preview, bottom tabs, touch board and lazily
 * created overlays, connects a USB device whose product name is known, and turns the device
 * layer's callbacks into UI updates. ActivityCallback receives each frame, corrects the hot, cold
 * and center readings with calibrateTemperature, hands the frame to the preview's pool and feeds
 * the extra bitmaps to the palette bar. Loading and calibration progress go through UiHandler
 * codes 1 to 5, usually queued 100 ms ahead after removing any pending copy. captureImage and
 * syncCalibration work on their own threads and post their UI steps back.
 */
package com.mitezo.uti120_mob;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import camera.usb.control.CameraController;
import app.usb.util.DebugFlags;
import app.guide.core.GuideCore;
import app.main.AddLineObjListener;
import app.main.AddOvalObjListener;
import app.main.AddPointObjListener;
import app.main.AddRectObjListener;
import app.main.CalibrationTask;
import app.main.CaptureOverlayRunnable;
import app.main.FileObjLoader;
import app.main.MainActivityBinder;
import app.main.MainActivityHolder;
import app.main.ModeToggleClickListener;
import app.main.NoOpActionListener;
import app.main.OpenFileListClickListener;
import app.main.OpenSettingsListener;
import app.main.OptionAListener;
import app.main.OptionBListener;
import app.main.PermissionActivity;
import app.main.ReconnectUsbTask;
import app.main.RefreshDragViewListener;
import app.main.RunStateListener;
import app.main.ShowWarningRunnable;
import app.main.ToggleL2RListener;
import app.main.VideoRecordListener;
import app.calibration.CalibrationPanel;
import app.thermal.main.sensor.OrientationTracker;
import app.camera.DeviceInitTask;
import app.camera.GuiderFrameReader;
import app.camera.Listener;
import app.camera.MeasureController;
import app.camera.SoftUpdateStarter;
import app.imaging.BitmapUtils;
import app.imaging.FileUtils;
import app.imaging.SoundPlayer;
import app.imaging.LongToast;
import app.util.key.StringKey;
import app.camera.overlay.BottomToolbar;
import app.camera.overlay.CameraPreviewFragment;
import app.camera.overlay.ColorStyleBar;
import app.camera.overlay.ColorSwatch;
import app.camera.overlay.DataListView;
import app.camera.overlay.FrameProcessTask;
import app.camera.overlay.GuideView;
import app.camera.overlay.RecordTimeView;
import app.main.ui.overlay.OverlayPanel;
import app.thermal.core.view.listener.BrowserListener;
import app.camera.overlay.ToolBar;
import app.camera.overlay.VideoPreviewPanel;
import app.widget.movable.Tab;
import app.widget.progress.ProgressDialogView;

import com.google.gson.Gson;
import com.serenegiant.usb.common.FileUtil;
import com.mitezo.uti120_mob.beans.BmpInfo;
import com.mitezo.uti120_mob.beans.Bmp_ExtInf;
import com.mitezo.uti120_mob.beans.CalibrationBean;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.beans.FileObj;
import com.mitezo.uti120_mob.widgets.DragView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class MainActivity extends PermissionActivity {

    /**
     * Checked in onCreate on API 23 and later. Any of these not yet granted are requested together
     * under request code 1, and onRequestPermissionsResult finishes the activity if one of them is
     * still missing afterwards.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.CAMERA"};
    public static String TAG = MainActivity.class.getSimpleName();

    public ToolBar toolbarView;
    public CameraPreviewFragment thermalView;
    public OverlayPanel rongheSlider;
    public CalibrationPanel calibrationView;
    public VideoPreviewPanel touchBoardView;
    public Tab.TabListener mirrorTabListener;
    public Tab.TabListener blendTabListener;
    public Tab.TabListener toolsTabListener;
    public Tab.TabListener paletteTabListener;
    public Tab.TabListener settingsTabListener;
    public Tab.TabListener addLineListener;
    public Tab.TabListener addRectListener;
    public Tab.TabListener addOvalListener;
    public Tab.TabListener addPointListener;
    public Tab.TabListener deleteMarkListener;
    public Tab.TabListener moreToolListener;
    public OrientationTracker orientationListener;
    /**
     * Time of the previous back press, compared in onBackPressed to detect a second press within
     * 1000 ms.
     */
    public long lastBackPressTime;
    /**
     * Set by connectLastDevice when a known device is found; onSaveInstanceState stores it under
     * the key "device".
     */
    public UsbDevice lastUsbDevice;
    /**
     * Time of the last palette bitmap update in onFrame, so that update runs only when more than
     * 100 ms have passed.
     */
    public long lastPreviewTime;
    public long lastResetTime;
    public ProgressDialogView loadingView;
    public ProgressDialogView secondaryLoadingView;
    public ProgressDialogView messageView;
    public RecordTimeView recordTimeView;
    public long lastTimerUpdate = 0;
    public long timerStartTime = 0;
    public MeasureController usbController;
    public BottomToolbar bottomOverlay;
    public ColorStyleBar colorPaletteView;
    /**
     * Filled in onCreate with the permissions still missing; onRequestPermissionsResult removes
     * each granted one, and anything left over makes the activity finish.
     */
    public List<String> pendingPermissions;
    /**
     * A single FileObj reused by every capture: captureImage overwrites its fullPath on the UI
     * thread and hands it to the snapshot button.
     */
    public FileObj lastSavedFile;
    /**
     * Set to true by onCreate and onNewIntent and cleared only by a successful onInitResult. While
     * it is true, connectDevice puts the controller in auto mode whatever calibration images
     * exist.
     */
    public boolean firstStart;
    public Handler uiHandler;
    /**
     * isKnownDeviceName accepts a device only when its product name equals one of these four
     * strings exactly.
     */
    public String appDeviceName;
    public String unitDeviceName;
    public String thermalDeviceName;
    public String kleinDeviceName;
    /**
     * Holds the frame bitmaps after the first one. It is cleared and refilled in place on each
     * throttled update, so the palette bar always receives this same list object.
     */
    public List<Bitmap> pendingBitmaps;
    /**
     * Given to each new MeasureController in connectDevice as its listener, so device callbacks
     * reach ActivityCallback.
     */
    public Listener previewCallback;
    public CameraPreviewFragment.ActivityHolder timerCallback;

    /**
     * Sets up state needed before onCreate. The UiHandler is built here with Handler's no-argument
     * constructor, so it binds to the looper of the thread that constructs the activity. The
     * permission, bitmap and file holders start empty, and firstStart starts true.
     */
    public MainActivity() {
        pendingPermissions = new ArrayList<>();
        lastSavedFile = new FileObj();
        firstStart = true;
        uiHandler = new UiHandler(this);
        appDeviceName = "UNIT Application Device";
        unitDeviceName = "UNIT-T UT\u2139i20Mobile";
        thermalDeviceName = "Thermal";
        kleinDeviceName = "klein ToolsTI220";
        pendingBitmaps = new ArrayList<>();
        new ArrayList<>();
        previewCallback = new ActivityCallback();
        timerCallback = new TimerCallbackHolder();
    }

    /**
     * The device layer's listener. It reaches the activity through mainActivity.
     */
    public class ActivityCallback implements Listener {
        /**
         * Exposes the outer activity to code that holds only this listener.
         */
        public final MainActivity mainActivity = MainActivity.this;

            /**
             * Called for each frame from the device layer. Nothing happens until thermalView
             * exists. The first bitmap is the visible image. The hot, cold and center temperatures
             * pass through calibrateTemperature before the frame task receives them. The
             * calibration panel, when visible, gets the raw and calibrated center value plus the
             * four debug values, and the remaining bitmaps feed the palette bar.
             */
            public void onFrame(List<Bitmap> bitmaps, short[] y16Bytes, float hotTemp, float coldTemp, float centerTemp,
                                int hotX, int hotY, int coldX, int coldY, int centerX, int centerY,
                                float debugValue1, float debugValue2, float debugValue3, float debugValue4) {

                if (thermalView == null) {
                    return;
                }
                if (thermalView != null && bitmaps != null && bitmaps.size() > 0) {

                    CameraPreviewFragment target = thermalView;
                    Bitmap visibleData = bitmaps.get(0);
                    float realHotTemp = calibrateTemperature(hotTemp);
                    float realColdTemp = calibrateTemperature(coldTemp);
                    float realCenterTemp = calibrateTemperature(centerTemp);

                    // Only the first 20 frames are logged. frameCount stops growing at 20, so the
                    // counter never overflows.
                    if (target.frameCount < 20) {
                        try {
                            Log.d("c.j.c.i0.h0", "onPreviewResult: >>>>>>>>>>>>>>>>>y16Frame:" + target.frameCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        target.frameCount++;
                    }
                    // One job per frame, carrying the raw y16 data, the calibrated temperatures,
                    // the hot, cold and center positions, and the visible bitmap.
                    FrameProcessTask task = new FrameProcessTask(target, 90, y16Bytes,
                            120, realHotTemp, realColdTemp, realCenterTemp,
                            hotX,
                            hotY,
                            coldX,
                            coldY,
                            centerX,
                            centerY, visibleData);
                    // This Thread is never started itself. The pool takes it as a Runnable, so its
                    // run method executes on a pool thread.
                    Thread thread = new Thread(task);
                    try {
                        ThreadPoolExecutor executor = target.serialPool;
                        // only one frame is processed at a time, the rest are dropped
                        if (executor != null && executor.getActiveCount() <= 0) {
                            target.serialPool.execute(thread);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Shows the uncalibrated and calibrated center value side by side. For example, a
                // raw 36.2 falls in the above-0-to-80 range; with k 1.01 and b -0.2 it becomes
                // 36.362.
                if (calibrationView != null && calibrationView.view.getVisibility() == View.VISIBLE) {
                    calibrationView.updateValues(centerTemp, calibrateTemperature(centerTemp));

                    calibrationView.updateShutters(debugValue1, debugValue2, debugValue3, debugValue4);
                }

                // Throttle: the block runs only when more than 100 ms have passed since the last
                // update. With a frame every 40 ms, it runs at 0, 120, 240 ms, so roughly on every
                // third frame.
                if (System.currentTimeMillis() - lastPreviewTime > 100) {

                    pendingBitmaps.clear();
                    for (int i = 1; i < bitmaps.size(); i++) {
                        Bitmap bitmap = bitmaps.get(i);
                        pendingBitmaps.add(bitmap);
                    }
                    if (colorPaletteView != null) {
                        if (AppUtils.isAttached(colorPaletteView.root)) {
                            colorPaletteView.setBitmaps(pendingBitmaps);
                        }
                    }
                    lastPreviewTime = System.currentTimeMillis();
                }

                // lastResetTime is only refreshed here, at most once every 30 seconds; nothing
                // else in this callback reads it.
                if (System.currentTimeMillis() - lastResetTime > 1000 * 30) {
                    lastResetTime = System.currentTimeMillis();
                }
            }

            /**
             * Ends the calibration progress by queueing code 2 for 100 ms later. The pending code
             * 2 is removed first, so several quick calls produce one hide.
             */
            public void onCalibrationEnd() {
                try {
                    uiHandler.removeMessages(2);
                    uiHandler.sendEmptyMessageDelayed(2, 100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Ends the loading state that connectDevice started. On failure it posts a LongToast
             * and a warning asking to reconnect USB, clears the stored model info and resets the
             * preview. On success it clears firstStart and, in calibration mode, runs
             * syncCalibration. Either way, code 5 follows 100 ms later and hides the loading view
             * and overlays.
             */
            public void onInitResult(boolean success, String message) {
                if (!success) {
                    MyApp application = app;
                    View content = findViewById(R.id.content);
                    String toastText = "Init failed,please reconnect USB\uff08\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u63d2\u62d4USB\uff09" + message;
                    if (content != null) {
                        content.post(new LongToast(application, toastText));
                    }
                    showWarning(MainActivity.this, "Init failed,please reconnect USB\uff08\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u63d2\u62d4USB\uff09");

                    CameraPreviewFragment target = thermalView;
                    if (target != null) {
                        MyApp.instance.getConfig().mModelInfoBean.clean();
                        target.reset();
                    }

                } else {
                    firstStart = false;
                    if (MyApp.instance.getConfig().isCalibrationMode) {
                        syncCalibration();
                    }
                }

                try {
                    uiHandler.removeMessages(5);
                    uiHandler.sendEmptyMessageDelayed(5, 100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Queues code 3, which shows the calibrating text with two dots and schedules its own
             * hide 3000 ms later. In calibration mode the code and message also appear as a toast.
             */
            public void onCalibrationMessage(int code, String message) {
                try {
                    uiHandler.removeMessages(3);
                    uiHandler.sendEmptyMessageDelayed(3, 100);

                    if (MyApp.instance.getConfig().isCalibrationMode) {
                        AppUtils.showToast(app, findViewById(R.id.content), code + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Queues code 1, which shows the calibrating text 100 ms later; a pending code 1 is
             * dropped first.
             */
            public void onCalibrationStart() {
                try {
                    uiHandler.removeMessages(1);
                    uiHandler.sendEmptyMessageDelayed(1, 100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * The recording callback. The timer tasks reach the activity through it.
     */
    public class TimerCallbackHolder implements CameraPreviewFragment.ActivityHolder {
        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Creates the shared loading view on first use and resets its text every time. When it is not
     * yet attached, it is added centered in R.id.content at 180 by 50 dp, so repeated shows add it
     * once. Hiding detaches it. Errors are caught and printed.
     */
    public static void setLoadingVisible(MainActivity activity, boolean visible) {
        if (activity.loadingView == null) {
            activity.loadingView = new ProgressDialogView(activity.self);
        }
        TextView tipText = activity.loadingView.tipText;
        tipText.setText("Loading...");
        try {

            if (visible) {
                if (!AppUtils.isAttached(activity.loadingView.view)) {
                    RelativeLayout.LayoutParams params_dialog = new RelativeLayout.LayoutParams(AppUtils.dpToPx(activity.self, 180),
                            AppUtils.dpToPx(activity.self, 50));
                    params_dialog.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((ViewGroup) activity.findViewById(R.id.content)).addView(activity.loadingView.view, params_dialog);
                }

            } else {
                if (activity.loadingView != null) {
                    AppUtils.removeFromParent(activity.loadingView.view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the preview exists and the controller reports running; a missing controller
     * counts as not running.
     */
    public static boolean isPreviewRunning(MainActivity activity) {
        if (activity.thermalView != null) {
            MeasureController controller = activity.usbController;
            if (controller != null && controller.running) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the snapshot and preview buttons and the bottom toolbar
     * keep their place in the layout. In both directions the toolbar, palette and slider overlays
     * are closed and bottomOverlay.deselectAll is called.
     */
    public static void setControlsHidden(MainActivity activity, boolean hidden) {
        VideoPreviewPanel panel = activity.touchBoardView;
        if (panel != null) {
            View snapshotView = panel.snapshotButton.root;
            int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
            snapshotView.setVisibility(visibility);
            panel.previewButton.setVisibility(visibility);
        }
        if (hidden) {
            if (activity.bottomOverlay != null) {
                activity.bottomOverlay.root.setVisibility(View.INVISIBLE);
            }
        } else {
            if (activity.bottomOverlay != null) {
                activity.bottomOverlay.root.setVisibility(View.VISIBLE);
            }
        }
        activity.hideOverlays();
        if (activity.bottomOverlay != null) {
            activity.bottomOverlay.deselectAll();
        }
    }

    /**
     * Posts through the R.id.bottom view so the overlay change runs on the UI thread; captureImage
     * calls this from its worker thread.
     */
    public static void setCapturingVisible(MainActivity activity, boolean visible) {
        (activity.findViewById(R.id.bottom)).post(new CaptureOverlayRunnable(activity, visible));
    }

    @Override
    public void onBackPressed() {
        System.out.println("按下了back键   onBackPressed()");
        // super.onBackPressed is never called, so a single press only stores the time and the back
        // key alone does not close the activity.
        long now = System.currentTimeMillis();
        // a second back press within one second leaves the app
        if (now - lastBackPressTime < 1000L) {
            MyApp.instance.exitApp();
        }
        lastBackPressTime = now;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, TAG + ">>>>>>>>>>>onCreate>>>>>>>>>>>>>>>");
        setContentView(R.layout.activity_main);

        // Builds the screen in a fixed order: bottom tabs, touch board, the hidden palette bar,
        // then the preview with its size, palette, mirror mode, offsets and blend alpha from the
        // config. After that, orientation tracking starts, a thread tries to reconnect USB, and
        // missing permissions are requested.
        MyApp.instance.getConfig();
        // The null checks create the tab listeners and the touch board once per activity instance.
        // The attach checks add each view to its container only once.
        if (bottomOverlay == null) {
            bottomOverlay = new BottomToolbar(this);
            mirrorTabListener = new ToggleL2RListener(this);
            blendTabListener = new RunStateListener(this);
            toolsTabListener = new OptionAListener(this);
            paletteTabListener = new OptionBListener(this);
            settingsTabListener = new OpenSettingsListener(this);
            bottomOverlay.mirrorListener = mirrorTabListener;
            bottomOverlay.blendListener = blendTabListener;
            bottomOverlay.analysisListener = toolsTabListener;
            bottomOverlay.paletteListener = paletteTabListener;
            bottomOverlay.settingsListener = settingsTabListener;
        }
        if (!AppUtils.isAttached(bottomOverlay.root)) {
            ((LinearLayout) findViewById(R.id.bottom))
                    .addView(bottomOverlay.root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        if (touchBoardView == null) {
            touchBoardView = new VideoPreviewPanel(this);
            touchBoardView.host = new MainActivityBinder(this);
            touchBoardView.previewClickListener = new ModeToggleClickListener(this);
            touchBoardView.snapshotClickListener = new OpenFileListClickListener(this);
            VideoRecordListener listener = new VideoRecordListener(this);
            touchBoardView.videoButton.root.setOnClickListener(listener);
        }
        if (!AppUtils.isAttached(touchBoardView.view)) {
            RelativeLayout.LayoutParams params_dialog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params_dialog.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params_dialog.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((ViewGroup) findViewById(R.id.lay_touchBoard)).addView(touchBoardView.view, params_dialog);
        }
        // Creates the palette bar before thermalView exists. Its selection callback does nothing
        // while thermalView is null, so the palette is applied again below once the preview is
        // built.
        setPaletteVisible(false);
        LinearLayout cameraRoot = findViewById(R.id.lay_camera_root);
        thermalView = new CameraPreviewFragment(app, self);
        cameraRoot.addView(thermalView.rootLayout);
        RelativeLayout.LayoutParams cameraRootLayout = (RelativeLayout.LayoutParams) findViewById(R.id.lay_camera_root).getLayoutParams();

        // Example: a 1080 by 2340 screen at density 3 gives bars of 300 and 270 px. Since 1080 /
        // 0.75 + 300 = 1740 fits in 2340 - 270 = 2070, the preview is 1080 by 1440. On a 1080 by
        // 1920 screen, 1740 exceeds 1650, so the height becomes 1920 - 570 = 1350 and the width
        // 1012.
        int topHeight = AppUtils.dpToPx(this, 100);
        int bottomHeight = AppUtils.dpToPx(this, 90);
        // keep the preview at a 3:4 ratio inside the space between the top and bottom bars
        if (AppUtils.getScreenWidth(this) / 0.75 + topHeight > AppUtils.getScreenHeight(this) - bottomHeight) {
            cameraRootLayout.height = AppUtils.getScreenHeight(this) - topHeight - bottomHeight;
            cameraRootLayout.width = new Double(cameraRootLayout.height * 0.75).intValue();
        } else {
            cameraRootLayout.width = AppUtils.getScreenWidth(this);
            cameraRootLayout.height = new Double(cameraRootLayout.width / 0.75).intValue();
        }

        // colorPaletteView was built above, so this block runs. It falls back to the first swatch
        // when the stored index selected none, applies the swatch to the preview, and calls the
        // listener. The listener also writes the index to the config and, when a controller
        // exists, sends it to the device.
        if (colorPaletteView != null) {
            if (colorPaletteView.selectedSwatch == null) {
                colorPaletteView.selectedSwatch = colorPaletteView.swatches.get(0);
            }
            if (colorPaletteView.selectedSwatch != null) {
                if (colorPaletteView.selectedSwatch == null) {
                    colorPaletteView.selectedSwatch = colorPaletteView.swatches.get(0);
                }
                ColorSwatch swatch = colorPaletteView.selectedSwatch;
                thermalView.paletteSwatch = swatch;
                thermalView.syncPlatColor();
                colorPaletteView.selectedSwatch = swatch;
                ColorStyleBar.ColorStyleListener styleListener = colorPaletteView.styleListener;
                if (styleListener != null) {
                    styleListener.onSwatchSelected(colorPaletteView.selectedSwatch);
                }
            }
        }
        // Restores mirror mode, the second camera's margins and its alpha from the config; for
        // example, a stored blend rate of 60 gives alpha 0.6.
        thermalView.switchCamera(MyApp.instance.getConfig().isL2R);
        thermalView.setCameraMargins(MyApp.instance.getConfig().mOffsetX, MyApp.instance.getConfig().mOffsetY);
        CameraPreviewFragment preview = thermalView;
        preview.cameraAlpha = MyApp.instance.getConfig().ronheRate / 100.0F;
        TextureView secondView = preview.secondCamera;
        if (secondView != null) {
            secondView.setAlpha(preview.cameraAlpha);
        }
        thermalView.listener = new MainActivityHolder(this);

        // onCreate and onNewIntent both restart orientation tracking, set firstStart and reconnect
        // on a new thread, so the first init after either one runs in auto mode.
        startOrientationListener();
        firstStart = true;
        (new Thread(new ReconnectUsbTask(this))).start();
        if (Build.VERSION.SDK_INT >= 23) {
            pendingPermissions.clear();
            String[] permissions = REQUIRED_PERMISSIONS;
            int count = permissions.length;

            int index = 0;
            while (true) {
                if (index >= count) {
                    if (!pendingPermissions.isEmpty()) {
                        // Request code 1 is the one onRequestPermissionsResult checks before
                        // removing granted entries.
                        ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 1);
                    }
                    break;
                }
                String permission = permissions[index];
                // A result other than PERMISSION_GRANTED means the permission is still missing
                // and is added to the request.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permission);
                }
                ++index;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops sensor listening and releases the controller. Nulling the controller makes later
        // calls such as connectDevice see no device.
        super.onDestroy();
        Log.d(TAG, TAG + ">>>>>>>>>>>>>>>>>>>>onDestroy ---> \u5f02\u5e38\u9500\u6bc1\u65f6\u8c03\u7528");
        stopOrientationListener();

        if (usbController != null) {
            usbController.release();
            usbController = null;
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, TAG + ">>>>>>>>>>>>>>>>>>>>onNewIntent>>>>>>>>>>>>>>>");
        // setIntent makes getIntent return this newest intent from now on.
        setIntent(intent);
        startOrientationListener();
        firstStart = true;
        (new Thread(new ReconnectUsbTask(this))).start();
    }

    @Override
    public void onResume() {
        // Brings the screen back in separate try blocks, so one failing step does not skip the
        // rest. The steps cover the preview palette and info list, tips, both camera views, the
        // controller's guide and settings, orientation tracking, the palette labels, and the
        // calibration panel when calibration mode is on.
        super.onResume();
        Log.d(TAG, TAG + ">>>>>>>>>>>>>>>>>onResume --->");

        try {
            if (thermalView != null) {
                CameraPreviewFragment target = thermalView;
                target.syncPlatColor();
                DataListView listView = target.infoPanel;
                if (listView != null) {
                    listView.adapter.notifyDataSetChanged();
                }
                GuideView guideView = target.guideView;
                if (guideView != null) {
                    guideView.showTips();
                }
                try {
                    if (target.firstCamera != null) {
                        target.firstCamera.resume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (target.secondCamera != null) {
                        target.secondCamera.resume();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (usbController != null) {
                usbController.resumeGuide();
                usbController.applySettings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (orientationListener != null) {
                orientationListener.start(self);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Nine palette labels in a fixed order are passed as one list. colorPaletteView
            // already exists, since onCreate created it.
            List<String> names = new ArrayList<>(9);
            names.add(AppUtils.getString(0, StringKey.com_colName_ironRed));
            names.add(AppUtils.getString(0, StringKey.com_colName_rainBow_1));
            names.add(AppUtils.getString(0, StringKey.com_colName_whiteHot));
            names.add(AppUtils.getString(0, StringKey.com_colName_redHot));
            names.add(AppUtils.getString(0, StringKey.com_colName_blackHot));
            names.add(AppUtils.getString(0, StringKey.com_colName_rongyan));
            names.add(AppUtils.getString(0, StringKey.com_colName_rainBow_2));
            names.add(AppUtils.getString(0, StringKey.com_colName_Medical));
            names.add(AppUtils.getString(0, StringKey.com_colName_NorthPole));

            colorPaletteView.setLabels(names);

            if (thermalView != null) {
                CameraPreviewFragment target = thermalView;
                DataListView infoPanel = target.infoPanel;
                if (infoPanel != null) {
                    infoPanel.adapter.notifyDataSetChanged();
                }

                GuideView overlay = target.guideView;
                if (overlay != null) {
                    overlay.showTips();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In calibration mode, the other overlays close first. The panel and its task are created
        // once, then attached 310 dp high at the bottom of R.id.content. syncCalibration later
        // fills it.
        if (MyApp.instance.getConfig().isCalibrationMode) {
            hideOverlays();
            if (calibrationView == null) {
                calibrationView = new CalibrationPanel(this);
                calibrationView.task = new CalibrationTask(this);
            }
            if (!AppUtils.isAttached(calibrationView.view)) {
                RelativeLayout.LayoutParams params_dialog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        AppUtils.dpToPx(this, 310));
                params_dialog.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params_dialog.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                ((ViewGroup) findViewById(R.id.content)).addView(calibrationView.view, params_dialog);
            }
        }
    }

    @Override
    public void onStart() {
        // Resets the palette bar, then runs FileObjLoader on a new thread instead of the UI
        // thread.
        super.onStart();
        Log.d(TAG, TAG + "-------onStart --->");

        updatePaletteView();

        (new Thread(new FileObjLoader(this))).start();
    }

    @Override
    public void onStop() {
        // Saves the config first, then stops any recording, releases the preview and pauses the
        // controller's guide. Each step has its own catch, so a failure in one still lets the next
        // run.
        super.onStop();
        Log.d(TAG, TAG + "----------------onStop --->");

        try {
            MyApp.instance.saveConfig(MyApp.instance.getConfig());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            resetCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (thermalView != null) {
                thermalView.release();
            }
            if (usbController != null) {
                usbController.pauseGuide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters both sensor listeners and drops the tracker; when no tracker is active it does
     * nothing.
     */
    public final void stopOrientationListener() {
        OrientationTracker tracker = orientationListener;
        if (tracker != null) {
            Log.d("c.j.c.j0.a", "stop orientation listener.");
            tracker.sensorManager.unregisterListener(tracker.sensorListener);
            tracker.magneticManager.unregisterListener(tracker.magneticListener);
            orientationListener = null;
        }
    }

    /**
     * Calls stop first, so a restart never leaves an old tracker registered. The callback ignores
     * updates unless auto landscape is enabled and the angle is a multiple of 5. It snaps the
     * angle to 0, 90 or 270, treating 180 as 0, and rotates each view group's controls only when
     * that group's stored angle differs.
     */
    public final void startOrientationListener() {
        stopOrientationListener();
        orientationListener = OrientationTracker.create(getApplicationContext());
        orientationListener.callback = new OrientationTracker.OrientationCallback() {

            public void onOrientationChanged(boolean changed, int orientation, int degrees) {
                if (!MyApp.instance.getConfig().isAutoLandscape_Enable) {

                    return;
                }

                int orientationChanged = degrees;
                if (orientationChanged % 5 != 0) {

                    return;
                }

                // snap the sensor angle to the nearest right angle
                int realOrientationChanged = degrees;
                // The windows span about ten degrees on either side: 355 becomes 0, 85 becomes 90
                // and 265 becomes 270. An angle outside every window, such as 45, keeps its value
                // and is rejected by the check below.
                int x1 = -1;
                int x2 = 10;
                if (x1 <= orientationChanged && orientationChanged <= x2) {
                    realOrientationChanged = 0;
                } else {
                    int y1 = 80;
                    int y2 = 100;
                    if (y1 <= orientationChanged && orientationChanged <= y2) {
                        realOrientationChanged = 90;
                    } else {
                        int z1 = 170;
                        int z2 = 190;
                        if (z1 <= orientationChanged && orientationChanged <= z2) {
                            realOrientationChanged = 180;
                        } else {
                            int k1 = 260;
                            int k2 = 280;
                            if (k1 <= orientationChanged && orientationChanged <= k2) {
                                realOrientationChanged = 270;
                            } else {
                                int l1 = 350;
                                int l2 = 360;
                                if (l1 <= orientationChanged && orientationChanged <= l2) {
                                    realOrientationChanged = 0;
                                }
                            }
                        }
                    }
                }

                if (realOrientationChanged != 0 && realOrientationChanged != 90
                        && realOrientationChanged != 180 && realOrientationChanged != 270 && realOrientationChanged != 360) {
                    return;
                }

                // Upside down counts as upright, so the controls only ever turn for 0, 90 and 270.
                if (realOrientationChanged == 180) {
                    realOrientationChanged = 0;
                }

                int targetRotation;
                // Each view group stores the last angle it applied: bottomOverlay.rotation,
                // preview.rotation, touchBoardView.rotation and
                // colorPaletteView.rotation. Animations run only when that angle changes.
                if (bottomOverlay != null && bottomOverlay.rotation != realOrientationChanged) {
                    bottomOverlay.rotation = realOrientationChanged;
                    targetRotation = 0;
                    // The view rotation takes the opposite sign of the device angle: 90 becomes
                    // -90, and 270 becomes 90.
                    if (realOrientationChanged == 0) {
                        targetRotation = 0;
                    } else if (realOrientationChanged == 90) {
                        targetRotation = -90;
                    } else if (realOrientationChanged == 180) {
                        targetRotation = -180;
                    } else if (realOrientationChanged == 270) {
                        targetRotation = 90;
                    }

                    Iterator tabIterator = bottomOverlay.tabs.iterator();

                    while (tabIterator.hasNext()) {
                        Tab tab = (Tab) tabIterator.next();
                        float currentRotation = tab.view.getRotation();
                        View tabView = tab.view;
                        String rotation = "rotation";
                        // Each animation goes through the midpoint. From 0 to -90 the keyframes
                        // are 0, -45 and -90, played over 300 ms.
                        float[] values = new float[]{currentRotation, (currentRotation + (float) targetRotation) / 2.0F, (float) targetRotation};
                        ObjectAnimator animator = ObjectAnimator.ofFloat(tabView, rotation, values);
                        animator.setDuration(300);
                        animator.start();
                    }
                }

                CameraPreviewFragment preview = thermalView;
                // The preview does not animate. It calls showRotateMark, showInfoPanel and
                // showCenterMark, plus showMainCamera when the first camera exists, and rotates
                // the drag view titles to the new angle.
                if (preview != null && preview.rotation != realOrientationChanged) {
                    preview.rotation = realOrientationChanged;
                    preview.showRotateMark(true);
                    preview.showInfoPanel(true);
                    preview.showCenterMark(true);
                    if (preview.firstCamera != null) {
                        preview.showMainCamera(true);
                    }

                    DragView dragView = preview.dragView;
                    if (dragView != null) {
                        dragView.rotateTitles(realOrientationChanged);
                    }
                }

                if (touchBoardView != null && touchBoardView.rotation != realOrientationChanged) {
                    touchBoardView.rotation = realOrientationChanged;
                    targetRotation = 0;
                    if (realOrientationChanged == 0) {
                        targetRotation = 0;
                    } else if (realOrientationChanged == 90) {
                        targetRotation = -90;
                    } else if (realOrientationChanged == 180) {
                        targetRotation = -180;
                    } else if (realOrientationChanged == 270) {
                        targetRotation = 90;
                    }
                    // The preview, video and snapshot buttons get the same three-keyframe, 300 ms
                    // animation toward the target angle.
                    Button previewButton = touchBoardView.previewButton;
                    String rotation = "rotation";
                    ObjectAnimator previewAnimator = ObjectAnimator.ofFloat(previewButton, rotation, new float[]{previewButton.getRotation(),
                            (touchBoardView.previewButton.getRotation() + (float) targetRotation) / 2.0F, (float) targetRotation});
                    previewAnimator.setDuration(300);
                    previewAnimator.start();

                    View videoButton = touchBoardView.videoButton.root;
                    ObjectAnimator animator = ObjectAnimator.ofFloat(videoButton, rotation, new float[]{videoButton.getRotation(),
                            (touchBoardView.videoButton.root.getRotation() + (float) targetRotation) / 2.0F, (float) targetRotation});
                    animator.setDuration(300);
                    animator.start();

                    View snapshotButton = touchBoardView.snapshotButton.root;
                    ObjectAnimator animator_2 = ObjectAnimator.ofFloat(snapshotButton, rotation, new float[]{snapshotButton.getRotation(),
                            (touchBoardView.snapshotButton.root.getRotation() + (float) targetRotation) / 2.0F, (float) targetRotation});
                    animator_2.setDuration(300);
                    animator_2.start();
                }

                if (colorPaletteView != null && colorPaletteView.rotation != realOrientationChanged) {
                    colorPaletteView.rotation = realOrientationChanged;
                    int paletteRotation = 0;
                    if (realOrientationChanged == 0) {
                        paletteRotation = 0;
                    } else if (realOrientationChanged == 90) {
                        paletteRotation = -90;
                    } else if (realOrientationChanged == 180) {
                        paletteRotation = -180;
                    } else if (realOrientationChanged == 270) {
                        paletteRotation = 90;
                    }

                    // Only each swatch's label is animated; the swatch views themselves are not
                    // rotated.
                    Iterator swatchIterator = colorPaletteView.swatches.iterator();

                    while (swatchIterator.hasNext()) {
                        ColorSwatch swatch = (ColorSwatch) swatchIterator.next();
                        float currentRotation = swatch.label.getRotation();
                        TextView label = swatch.label;
                        String rotation = "rotation";
                        float[] values = new float[]{currentRotation, (currentRotation + (float) paletteRotation) / 2.0F, (float) paletteRotation};
                        ObjectAnimator animator = ObjectAnimator.ofFloat(label, rotation, values);
                        animator.setDuration(300);
                        animator.start();
                    }

                }
            }
        };
        // Starts sensor delivery immediately. onPause stops this tracker and onResume starts it
        // again.
        orientationListener.start(self);
    }

    public final void resetCamera() {
        // Used by onStop and by the static stopRecording, so leaving the screen ends a running
        // video recording.
        VideoPreviewPanel panel = touchBoardView;
        if (panel != null) {
            // Stops only when both the capture mode and the recording state are 1. It clears the
            // time text and sets the recording state back to 0.
            boolean recording = panel.captureMode == 1 && panel.recordingState == 1;
            if (recording) {
                recordTimeView.timeView.setText("");
                if (thermalView != null) {
                    thermalView.stopPusher();
                    touchBoardView.setRecordingState(0);
                }
            }
        }
    }

    /**
     * Creates the record time view on first use and adds it once at the top center of
     * R.id.content, sized to its content. Hiding detaches it.
     */
    public static void setRecordTimeVisible(MainActivity activity, boolean visible) {
        if (activity.recordTimeView == null) {
            activity.recordTimeView = new RecordTimeView(activity);
        }

        if (visible) {
            if (!AppUtils.isAttached(activity.recordTimeView.view)) {
                RelativeLayout.LayoutParams params_dialog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params_dialog.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params_dialog.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((ViewGroup) activity.findViewById(R.id.content)).addView(activity.recordTimeView.view, params_dialog);
            }
        } else {
            AppUtils.removeFromParent(activity.recordTimeView.view);
        }
    }

    /**
     * Posts through the bottom view, so callers not on the UI thread can use it.
     */
    public static void showWarning(MainActivity activity, String message) {
        (activity.findViewById(R.id.bottom)).post(new ShowWarningRunnable(activity, message));
    }

    /**
     * Builds the palette bar once. A stored palette index in the range 0 to swatches.size() - 1
     * selects that swatch and runs the listener; an out-of-range index leaves nothing selected.
     * Showing adds the bar once, 150 dp high, at the top of the parent of R.id.content, and resets
     * it.
     */
    public final void setPaletteVisible(boolean visible) {
        if (colorPaletteView == null) {
            colorPaletteView = new ColorStyleBar(this);
            colorPaletteView.styleListener = new ColorStyleBar.ColorStyleListener() {
                @Override
                public void onSwatchSelected(ColorSwatch swatch) {
                    // Saves the index, recolors the preview and informs the device with an offset
                    // of 10: palette index 2 is sent to guideCore.changePalette as 12. Without a
                    // preview, nothing is saved or sent.
                    if (thermalView != null) {
                        MyApp.instance.getConfig().colorPalate = swatch.paletteIndex;
                        CameraPreviewFragment preview = thermalView;
                        preview.paletteSwatch = swatch;
                        preview.syncPlatColor();
                        MeasureController controller = usbController;
                        if (controller != null) {
                            int paletteIndex = swatch.paletteIndex;
                            GuideCore guideCore = controller.guideCore;
                            if (guideCore != null) {
                                paletteIndex += 10;
                                guideCore.changePalette(paletteIndex);
                            }
                        }
                    }
                }
            };
            ColorStyleBar target = colorPaletteView;
            int colorPalette = MyApp.instance.getConfig().colorPalate;
            if (colorPalette < target.swatches.size() && colorPalette >= 0) {
                target.selectedSwatch = target.swatches.get(colorPalette);
                target.selectedSwatch.setSelected(true);
                ColorStyleBar.ColorStyleListener styleListener = target.styleListener;
                if (styleListener != null) {
                    styleListener.onSwatchSelected(target.selectedSwatch);
                }
            }
        }
        if (visible) {
            if (AppUtils.isAttached(colorPaletteView.root)) {
                return;
            }
            RelativeLayout.LayoutParams params_dialog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(this, 150));
            params_dialog.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params_dialog.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout contentParent = (RelativeLayout) ((ViewGroup) findViewById(R.id.content)).getParent();
            contentParent.addView(colorPaletteView.root, params_dialog);
            colorPaletteView.reset();
        } else {
            AppUtils.removeFromParent(colorPaletteView.root);
        }

    }

    /**
     * Builds the blend and offset panel once with its callbacks. The panel is then attached over
     * the preview area, as wide as the screen and as high as the camera root sized in onCreate.
     * Each show reloads the stored blend rate and offsets, so it starts from the saved state.
     */
    public final void setSeekBarVisible(boolean visible) {
        if (rongheSlider == null) {
            rongheSlider = new OverlayPanel(this);
            rongheSlider.listener = new BrowserListener() {

                @Override
                public void onClose() {
                    // Closing only detaches the panel; the same instance is shown again next time.
                    AppUtils.removeFromParent(rongheSlider);
                }

                @Override
                public void moveEnd() {
                }

                // The pad's x arrives first and becomes the left margin, its y the top margin.
                @Override
                public void pointChanged(int offsetY, int offsetX) {
                    CameraPreviewFragment preview = thermalView;
                    if (preview != null) {
                        preview.setCameraMargins(offsetX, offsetY);
                        MyApp.instance.getConfig().setOffSet(offsetX, offsetY);
                    }
                }
            };
            rongheSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Stores the rate and sets the second camera's alpha, so progress 35 gives
                    // 0.35. Without a preview, the rate is not stored.
                    if (thermalView != null) {
                        MyApp.instance.getConfig().setRonheRate(progress);
                        CameraPreviewFragment target = thermalView;
                        target.cameraAlpha = progress / 100.0F;
                        TextureView secondView = target.secondCamera;
                        if (secondView != null) {
                            secondView.setAlpha(target.cameraAlpha);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // The two buttons zoom the preview out and in by 0.25 per click.
            rongheSlider.setClickListeners(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  CameraPreviewFragment preview = thermalView;
                                                  if (preview != null) {
                                                      preview.zoomBy(-0.25D);
                                                  }
                                              }
                                          },

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CameraPreviewFragment preview = thermalView;
                            if (preview != null) {
                                preview.zoomBy(0.25D);
                            }
                        }
                    });
        }
        if (visible) {
            if (AppUtils.isAttached(rongheSlider.getRoot())) {
                return;
            }
            int h = ((RelativeLayout.LayoutParams) findViewById(R.id.lay_camera_root).getLayoutParams()).height;
            RelativeLayout.LayoutParams params_dialog = new RelativeLayout.LayoutParams(AppUtils.getScreenWidth(this), h);
            params_dialog.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params_dialog.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout) ((ViewGroup) findViewById(R.id.content)).getParent()).addView(rongheSlider, params_dialog);

            rongheSlider.setRongheRate(MyApp.instance.getConfig().ronheRate);
            // The pad's drag continues from the stored offset: mOffsetY is the left margin (x),
            // mOffsetX the top margin (y).
            rongheSlider.posX = MyApp.instance.getConfig().mOffsetY;
            rongheSlider.posY = MyApp.instance.getConfig().mOffsetX;

        } else {
            AppUtils.removeFromParent(rongheSlider);
        }

    }

    // applies the per-range calibration coefficients (k * t + b) to a measured temperature
    public final float calibrateTemperature(float viewTemp) {
        // Ranges: up to 0 uses coefficient_1, above 0 to 80 uses coefficient_2, above 80 to 130
        // uses coefficient_3, and above 130 uses coefficient_4. A NaN reading fails every
        // comparison and lands in the branch with k 1 and b 0.
        float kValue = 0;
        float bValue = 0;
        if (viewTemp <= 0) {
            kValue = MyApp.instance.getConfig().coefficient_1.coe_k;
            bValue = MyApp.instance.getConfig().coefficient_1.coe_b;

        } else if (viewTemp > 0 && viewTemp <= 80) {
            kValue = MyApp.instance.getConfig().coefficient_2.coe_k;
            bValue = MyApp.instance.getConfig().coefficient_2.coe_b;

        } else if (viewTemp > 80 && viewTemp <= 130) {
            kValue = MyApp.instance.getConfig().coefficient_3.coe_k;
            bValue = MyApp.instance.getConfig().coefficient_3.coe_b;

        } else if (!(viewTemp > 130)) {
            kValue = 1.0F;
            bValue = 0.0F;

        } else {
            kValue = MyApp.instance.getConfig().coefficient_4.coe_k;
            bValue = MyApp.instance.getConfig().coefficient_4.coe_b;
        }
        float realViewTemp = viewTemp;
        // A k of 0 or below leaves the reading as it came in. Otherwise, 150 with k 0.98 and b 1.5
        // becomes 148.5.
        if (kValue > 0) {
            realViewTemp = kValue * viewTemp + bValue;
        }
        return realViewTemp;
    }

    /**
     * Builds the top toolbar once and wires its six callbacks to the listeners created here, each
     * bound to this activity. Showing adds it once, 60 dp high, at the top of the parent of
     * R.id.content.
     */
    public final void setToolbarVisible(boolean visible) {
        if (toolbarView == null) {
            toolbarView = new ToolBar(this);
            addLineListener = new AddLineObjListener(this);
            addRectListener = new AddRectObjListener(this);
            addOvalListener = new AddOvalObjListener(this);
            addPointListener = new AddPointObjListener(this);
            deleteMarkListener = new RefreshDragViewListener(this);
            moreToolListener = new NoOpActionListener(this);
            toolbarView.firstCallback = addLineListener;
            toolbarView.secondCallback = addRectListener;
            toolbarView.thirdCallback = addOvalListener;
            toolbarView.fourthCallback = addPointListener;
            toolbarView.fifthCallback = deleteMarkListener;
            toolbarView.sixthCallback = moreToolListener;
        }
        if (visible) {
            if (AppUtils.isAttached(toolbarView.rootView)) {
                return;
            }
            RelativeLayout.LayoutParams params_dialog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(this, 60));
            params_dialog.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params_dialog.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((RelativeLayout) ((ViewGroup) findViewById(R.id.content)).getParent()).addView(toolbarView.rootView, params_dialog);

        } else {
            AppUtils.removeFromParent(toolbarView.rootView);
        }

    }

    /**
     * Releases the current controller first, so a null device leaves none. For a device, it builds
     * a MeasureController with previewCallback as listener and sets auto mode when no calibration
     * images exist or firstStart is set. It queues the loading view, then opens a CameraController
     * with a GuiderFrameReader and connects with a SoftUpdateStarter.
     */
    public final void connectDevice(UsbDevice device) {
        if (usbController != null) {
            usbController.release();
            usbController = null;
        }

        if (device == null) {
            return;
        }

        if (usbController == null) {
            usbController = new MeasureController();
            usbController.listener = previewCallback;
            boolean autoMode = !DeviceInitTask.hasCalibrationImages() || firstStart;
            MeasureController controller = usbController;
            controller.autoMode = autoMode;
            controller.context = this;
            controller.usbDevice = device;
            // Turns off the USB debug flag for every connection made here.
            DebugFlags.DEBUG = false;
            try {
                // Code 4 shows the loading view. onInitResult sends code 5 to hide it, whether
                // init succeeded or failed. It is sent before connecting, because connect can
                // report a failure at once and its code 5 must come after this one.
                uiHandler.removeMessages(4);
                uiHandler.sendEmptyMessageDelayed(4, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A channel that is already present is reported as a failed init. That failure still
            // reaches onInitResult, which queues code 5 and ends the loading view.
            if (controller.usbChannel != null) {
                Listener listener = controller.listener;
                if (listener != null) {
                    listener.onInitResult(false, "UnitInterface Not null!");
                }
            } else {
                controller.usbChannel = new CameraController();
                controller.frameReader = new GuiderFrameReader(controller.context, controller.usbChannel);
                controller.usbChannel.connect(controller.context, new SoftUpdateStarter(controller), controller.usbDevice);
            }
        }

    }

    /**
     * One message view serves the calibration texts from UiHandler. Its text is set even when
     * hiding, and it is placed once, 180 by 50 dp, at the top left of R.id.content.
     */
    public final void showLoadingText(boolean visible, String text) {
        try {

            if (messageView == null) {
                messageView = new ProgressDialogView(self);
            }
            messageView.tipText.setText(text);

            if (visible) {
                if (!AppUtils.isAttached(messageView.view)) {
                    RelativeLayout.LayoutParams params_dialog = new RelativeLayout.LayoutParams(AppUtils.dpToPx(self, 180),
                            AppUtils.dpToPx(self, 50));
                    params_dialog.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params_dialog.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((ViewGroup) findViewById(R.id.content)).addView(messageView.view, params_dialog);
                }

            } else {
                if (messageView != null) {
                    AppUtils.removeFromParent(messageView.view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the next three static methods forward to the instance methods, so code holding only
     * a MainActivity reference can call them.
     */
    public static void startCalibrationSync(MainActivity activity) {
        activity.syncCalibration();
    }

    public static void showLoadingMessage(MainActivity activity, boolean visible, String text) {
        activity.showLoadingText(visible, text);
    }

    public static boolean isKnownDevice(MainActivity activity, String name) {
        return activity.isKnownDeviceName(name);
    }

    public static void stopRecording(MainActivity activity) {
        activity.resetCamera();
    }

    /**
     * Null never matches. Any of the first three names returns true directly; otherwise the result
     * is whether the name equals kleinDeviceName. An exception during the comparison falls through
     * to true.
     */
    public final boolean isKnownDeviceName(String name) {
        if (name == null) {
            return false;
        }
        try {
            if (!appDeviceName.equals(name) && !unitDeviceName.equals(name) && !thermalDeviceName.equals(name)) {
                return kleinDeviceName.equals(name);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Only logs the new orientation; nothing in the layout is rebuilt here.
        super.onConfigurationChanged(configuration);
        int orientation = configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, TAG + "-------------\u6a2a\u5c4f-------------onConfigurationChanged");
        } else {
            Log.i(TAG, TAG + "-------------\u7ad6\u5c4f-------------onConfigurationChanged");
        }
        Log.i(TAG, TAG + "onConfigurationChanged: " + orientation);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, TAG + ">>>>>>>>>>>>>>>>onPause --->");
        // Stops orientation updates while the screen is in the background; onResume starts the
        // same tracker again.
        try {
            if (orientationListener != null) {
                orientationListener.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each granted entry is removed from pendingPermissions. The check afterwards runs for
        // every request code, so any permission still listed, whether refused or never answered,
        // finishes the activity after a short toast.
        if (requestCode == 1) {
            for (int i = grantResults.length - 1; i >= 0; --i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.remove(permissions[i]);
                }
            }
        }

        if (!pendingPermissions.isEmpty()) {
            Toast.makeText(this, "get permissions failed,exiting...", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only logs. super is not called, so the framework's restore of saved view state does not
        // run here.
        Log.d(TAG, TAG + ">>>>>>>>>>>>onRestoreInstanceState --> ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Besides a test string, the last connected USB device is kept as a Parcelable under
        // "device" when there is one.
        super.onSaveInstanceState(outState);
        Log.d(TAG, TAG + ">>>>>>>>>>>>>>>>onSaveInstanceState ---> \u5f02\u5e38\u9500\u6bc1\u65f6\u8c03\u7528");
        outState.putString("TEST", "test");
        UsbDevice device = lastUsbDevice;
        if (device != null) {
            outState.putParcelable("device", device);
            Log.d(TAG, TAG + ">>>>>>>>>>>>>>>onSaveInstanceState ---> putParcelable EXTRA_DEVICE SUCCESS!!");
        }

    }

    /**
     * Takes a photo on a new thread. It marks the preview and controller as capturing and saves a
     * screen-wide JPEG of the thermal background with the drag view drawn over it. It appends the
     * frame info as JSON between marker lines, then shows the file on the snapshot button. The
     * finally block always clears the flags, hides the capture overlay and relinks child marks,
     * even after an early return.
     */
    public final void captureImage() {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    try {
                        setCapturingVisible(MainActivity.this, true);
                        SoundPlayer.getInstance().play(SoundPlayer.idFirst, 1);
                        // thermalView.started and usbController.abnormal stay true for the whole
                        // capture, with a 5 ms pause after each is set.
                        thermalView.started = true;
                        Thread.sleep(5L);
                        usbController.abnormal = true;
                        Thread.sleep(5L);

                        String imageDir = FileUtils.imageDir;
                        FileUtil.createDir(imageDir);
                        // One file per capture, named by the current milliseconds, placed in
                        // FileUtils.imageDir after that folder is created.
                        final String filePath = imageDir + "/img_thermal_" + System.currentTimeMillis() + ".jpg";
                        Bmp_ExtInf extInf = thermalView.getFrameInfo();
                        if (extInf == null) {
                            Log.d("bmp_extInf", "capture faled!  bmp_extInf null!");
                            return;
                        }

                        // drop the back references so the info can be serialized
                        if (extInf.dataObjList != null) {
                            for (DataObj dataObj : extInf.dataObjList) {
                                if (dataObj.childList != null) {
                                    Iterator<DataObj> children = dataObj.childList.iterator();
                                    while (children.hasNext()) {
                                        children.next().parentObj = null;
                                    }
                                }
                            }
                        }

                        // The height is cast to float before dividing, so the result is not an
                        // integer division. A frame 120 wide and 160 high on a 1080 px screen
                        // gives ratio 1.333 and a 1080 by 1440 image.
                        double ratio = (float) thermalView.getFrameInfo().getHIGHT() / thermalView.getFrameInfo().getWIDTH();
                        int screenWidth = AppUtils.getScreenWidth(MainActivity.this);
                        int scaledHeight = new Double(screenWidth * ratio).intValue();
                        Bitmap bitmap = BitmapUtils.overlayBitmap(
                                BitmapUtils.scaleBitmap(thermalView.getBackgroundBitmap(), screenWidth, scaledHeight),
                                BitmapUtils.captureView(thermalView.dragView), getWindowManager());
                        // Visible data is cleared first, so if captureBitmap returns null the JSON
                        // carries none. Otherwise the captured bitmap's pixels are copied into a
                        // BmpInfo.
                        extInf.setVisibleData(null);
                        Bitmap bitmap1 = thermalView.captureBitmap(480, 640);
                        if (bitmap1 != null) {
                            int width = bitmap1.getWidth();
                            int height = bitmap1.getHeight();
                            long startTime = System.currentTimeMillis();
                            Log.d(TAG, ">>>>>>>>>>>getBitmapData start>>>>>>>>>>>" + startTime);
                            // getPixels fills one int per pixel, row by row, with a stride equal
                            // to the width; 480 by 640 needs 307200 entries.
                            int[] pixels = new int[bitmap1.getHeight() * bitmap1.getWidth()];
                            bitmap1.getPixels(pixels, 0, bitmap1.getWidth(), 0, 0, bitmap1.getWidth(), bitmap1.getHeight());
                            Log.d(TAG, ">>>>>>>>>>>getBitmapData end>>>>>>>>>>>" + (System.currentTimeMillis() - startTime));
                            BmpInfo bmpInfo = new BmpInfo();
                            bmpInfo.width = width;
                            bmpInfo.height = height;
                            bmpInfo.pixes_rgb = pixels;
                            extInf.setVisibleData(bmpInfo);
                        }

                        // The JSON goes after the image data, so the file holds the JPEG followed
                        // by a text block between the start and end markers. When the save fails,
                        // nothing is appended and the snapshot button is not updated.
                        if (FileUtil.saveBitmap(bitmap, filePath)) {
                            String json = new Gson().toJson(extInf);
                            FileUtil.AppendFile(filePath, "=========Bmp_ExtInf_Start========\n");
                            FileUtil.AppendFile(filePath, json + "\n");
                            FileUtil.AppendFile(filePath, "=========Bmp_ExtInf_End========\n");
                            // Posted to the touch board view because this code runs on the worker
                            // thread.
                            touchBoardView.view.post(new Runnable() {
                                @Override
                                public void run() {
                                    FileObj savedFile = lastSavedFile;
                                    savedFile.fullPath = filePath;
                                    if (touchBoardView != null) {
                                        touchBoardView.snapshotButton.showFile(savedFile);
                                    }

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } finally {
                    try {
                        usbController.abnormal = false;
                        thermalView.started = false;
                        setCapturingVisible(MainActivity.this, false);
                        // The line ends get their parent back, so the live marks keep dragging
                        // and counting after the photo.
                        for (DataObj dataObj : thermalView.infoPanel.items) {
                            for (DataObj child : dataObj.childList) {
                                child.parentObj = dataObj;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        })).start();
    }

    public final void hideOverlays() {
        setToolbarVisible(false);
        setPaletteVisible(false);
        setSeekBarVisible(false);
    }

    /**
     * Runs on a new thread. If the stored list has fewer than 9 points, or any of the first 9 base
     * values differ from the defaults, the defaults replace the list and are written to the device
     * while the guide is paused. Every stored point is then marked not done, and the panel shows
     * the coefficients and points.
     */
    public final void syncCalibration() {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    final List<CalibrationCoefficient> coefficients = MyApp.instance.getConfig().getCalibrationCoefficients();
                    List<CalibrationBean> savedCalibrations = MyApp.instance.getConfig().datas_Calibration;
                    List<CalibrationBean> defaultCalibrations = CalibrationPanel.createDefaultCalibrations();
                    boolean baseMatches;
                    // Example: a saved list of 7 points fails here. A list of 9 whose fifth base
                    // value is 40 against a default of 45 fails in the loop below.
                    if (savedCalibrations != null && savedCalibrations.size() >= 9) {
                        baseMatches = true;
                    } else {
                        MyApp.instance.getConfig().datas_Calibration = defaultCalibrations;
                        Log.d("loadData", ">>>>>>check point base false>>>>>"
                                + (savedCalibrations == null ? 0 : savedCalibrations.size()));
                        baseMatches = false;
                    }

                    // the saved points must use the same base values as the defaults
                    for (int index = 0; baseMatches && index < 9; index++) {
                        // Reading indexes 0 to 8 needs both lists to hold at least 9 points. The
                        // saved list was checked above; the defaults must also supply 9.
                        double value = savedCalibrations.get(index).value_base;
                        if (value != defaultCalibrations.get(index).value_base) {
                            double defaultValue = defaultCalibrations.get(index).value_base;
                            MyApp.instance.getConfig().datas_Calibration = defaultCalibrations;
                            Log.d("loadData", ">>>>>>check point base false>>>>>" + value + "!=" + defaultValue);
                            baseMatches = false;
                        }
                    }
                    if (!baseMatches) {
                        try {
                            usbController.pauseGuide();
                            // The device writes sit between two 300 ms pauses, with the guide
                            // paused, and resumeGuide in the finally block restarts it even when a
                            // write throws.
                            Thread.sleep(300);

                            for (CalibrationBean bean : defaultCalibrations) {
                                usbController.updateCalibration(bean);
                            }
                            Thread.sleep(300);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            usbController.resumeGuide();
                        }

                    }
                    // Resets isDone on whichever list is now stored, the saved one or the
                    // defaults.
                    Iterator<CalibrationBean> beans = MyApp.instance.getConfig().datas_Calibration.iterator();

                    while (beans.hasNext()) {
                        beans.next().isDone = false;
                    }

                    // The panel update is posted to run on the UI thread. It adds one "k, b"
                    // segment per coefficient, numbered from 1, and selects the first point when
                    // the list is not empty. It goes through uiHandler, as the panel is made in
                    // onResume, which an init finished early can still come before.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // With an empty coefficient list, the panel gets only this prefix.
                            String Regions_k_b = "系数：";
                            int i = 1;
                            for (CalibrationCoefficient coefficient : coefficients) {
                                Regions_k_b += "&区" + i + ":k(" + coefficient.coe_k + "),b(" + coefficient.coe_b + ")";
                                i++;
                            }
                            calibrationView.setParamText(Regions_k_b);
                            List<CalibrationBean> calibrations = MyApp.instance.getConfig().datas_Calibration;
                            calibrationView.showItems(calibrations);
                            if (calibrations != null && calibrations.size() > 0) {
                                calibrationView.selectItem(calibrations.get(0));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    /**
     * Walks the attached USB devices and connects each one whose product name is known. Because
     * connectDevice releases the previous controller, the last matching device in the map's order
     * stays connected. A null entry ends the loop, and errors from the USB service are caught.
     */
    public final void connectLastDevice() {
        try {
            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            Iterator<UsbDevice> devices = manager.getDeviceList().values().iterator();

            while (devices.hasNext()) {
                UsbDevice device = devices.next();
                if (device == null) {
                    break;
                }

                if (isKnownDeviceName(device.getProductName())) {
                    Log.d(TAG, TAG + ">>>>>>>>>>>>>>>>>found last Device");
                    lastUsbDevice = device;
                    connectDevice(lastUsbDevice);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the palette bar when it exists; onStart calls this each time the screen becomes
     * visible.
     */
    public void updatePaletteView() {
        if (colorPaletteView != null) {
            colorPaletteView.reset();
        }
    }

    /**
     * Runs the loading and calibration steps on the handler's looper. The activity is held weakly,
     * so delayed messages do not keep it alive; once it is collected, they do nothing.
     */
    public static final class UiHandler extends Handler {
        public WeakReference<MainActivity> activityRef;

        public UiHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                MainActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                // Code 1 shows the calibrating text, 2 hides it, and 3 shows it with two dots and
                // hides it 3000 ms later; a newer code 3 pushes that hide back. Code 4 shows the
                // loading view. Code 5 hides the loading view along with the overlays, the message
                // and the capture overlay.
                switch (msg.what) {
                    case 1: {
                        showLoadingMessage(activity, true, "" + AppUtils.getString(0, StringKey.com_calibration_ing));
                        break;
                    }
                    case 2: {
                        showLoadingMessage(activity, false, "");
                        break;
                    }
                    case 3: {
                        showLoadingMessage(activity, true, AppUtils.getString(0, StringKey.com_calibration_ing) + "..");

                        activity.uiHandler.removeMessages(2);
                        activity.uiHandler.sendEmptyMessageDelayed(2, 3000);
                        break;
                    }
                    case 4: {
                        setLoadingVisible(activity, true);
                        break;
                    }
                    case 5: {
                        setLoadingVisible(activity, false);

                        activity.hideOverlays();
                        activity.showLoadingText(false, "");
                        activity.findViewById(R.id.bottom).post(new CaptureOverlayRunnable(activity, false));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
