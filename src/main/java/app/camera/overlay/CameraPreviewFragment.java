/*
 * Shows a preview page built from frame data: gray values, max, min and center readings, and their
 * positions. It keeps the latest frame and its display scale, places overlay views on the drag
 * layer according to rotation, and switches between camera preview layouts. The overlays are the
 * min, max, center and alarm marks, a side bar, an info panel and a guide. setFrameData must run
 * before the min and max marks are shown, because they read frameInfo positions and the scaleX and
 * scaleY it computes. When a measurement item moves, dragCallback copies it, updates the info
 * panel on the UI thread and queues a message; CountHandler then hands a CountTask to countPool,
 * which reports back through UI-thread tasks. Layout and camera-mode changes are posted to
 * rootLayout, so they run on the UI thread and need createView to have set it.
 */
package app.camera.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.serenegiant.usb.encoder.biz.MP4RecordMgr;
import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MainActivity.TimerCallbackHolder;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.Bmp_ExtInf;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.widgets.BitmapSurfaceView;
import com.mitezo.uti120_mob.widgets.DragView;

import app.camera.CameraPreview;
import app.camera.MeasureController;
import app.guide.core.GuideCore;
import app.log.LogUtil;
import app.main.MainActivityHolder;
import app.main.StopTimerTask;
import app.shutter.ShutterController;
import app.util.AppUtils;
import app.widget.movable.DebouncedClickListener;
import app.widget.movable.MoveLinearLayout;
import app.widget.movable.PageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CameraPreviewFragment extends PageView {

    /**
     * Rotation in degrees. The layout methods handle 0, 90, 180 and 270, and the info panel and
     * center label also accept 360. Any other value adds the view with no alignment rules and
     * leaves its rotation as it was.
     */
    public int rotation;
    /**
     * Created lazily by setFrameData and then reused. The marks and CountTask read positions from
     * it, and CountHandler refuses to count while it or its plat_byte is null.
     */
    public Bmp_ExtInf frameInfo; // 帧数据
    public long updateTime;
    /**
     * Allocated by captureBitmap at the size of the first request and reused for every later
     * capture.
     */
    public Bitmap frameBitmap;

    public CameraPreview firstCamera;
    public CameraPreview secondCamera;
    public BitmapSurfaceView backgroundView;
    public BitmapSurfaceView pipView; // 画中画小窗口
    public RelativeLayout rootLayout; // 全局容器
    public RelativeLayout cameraContainer; // 相机容器
    public DragView dragView;
    public HotBar tempMark;
    public ColorSwatch paletteSwatch;
    public MP4RecordMgr recordMgr; // 录制
    public long lastActionTime;
    public boolean communication;
    public OverloadView centerMark; // 中心点
    public OverloadView maxMark; // 最大点
    public OverloadView minMark; // 最小点
    public OverloadView alarmMark; // 报警
    public DataListView infoPanel;
    public GuideView guideView;
    public ActivityHolder activityHolder;
    public MarkListener listener;

    public String url;
    /**
     * Five fixed worker threads with a bounded queue of 20. CountHandler skips submitting when
     * more than three workers are busy, and a full queue makes execute throw, which the handler
     * catches.
     */
    public ThreadPoolExecutor countPool = new ThreadPoolExecutor(5, 5, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(20));
    public ThreadPoolExecutor serialPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(20));
    public int state = 0;
    public int previewHeight = 180;
    public int previewWidth = 240;
    /**
     * Guards the read in isPusherRunning.
     */
    public final Object stateLock = new Object();
    /**
     * The Message.what value CountHandler treats as a count request; any other value is only
     * logged.
     */
    public int countMessageId = 100;

    /**
     * Display pixels per frame pixel on each axis, set by setFrameData. Marks multiply frame
     * positions by these and CountTask divides display positions by them; both start at 1, so
     * nothing divides by zero before the first frame.
     */
    public double scaleX = 1;
    public double scaleY = 1;

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the Looper of the
     * thread that constructs the fragment.
     */
    public Handler countHandler = new CountHandler(this);
    /**
     * Runs when a measurement item's rectangle changes. It builds a new DataObj instead of editing
     * listItem, so the new bounds reach the panel and the count together with the item's readings,
     * type and parent link; childList is shared by reference, not copied.
     */
    public MoveLinearLayout.RectChangeListener dragCallback = new MoveLinearLayout.RectChangeListener() {
        @Override
        public void onRectChanged(final DataObj listItem, int id, int left, int right, int top, int bottom) {
            final DataObj obj = new DataObj();
            obj.id = id;
            obj.left = left;
            obj.right = right;
            obj.top = top;
            obj.bottom = bottom;
            obj.minTemp = listItem.minTemp;
            obj.maxTemp = listItem.maxTemp;
            obj.averageTemp = listItem.averageTemp;
            obj.childList = listItem.childList;
            obj.type = listItem.type;
            if (listItem.parentObj != null) {
                obj.parentObj = listItem.parentObj;
            }
            try {
                infoPanel.root.post(new Runnable() {
                    @Override
                    public void run() {
                        // A type 6 item under a type 2 parent is shown through its parent's panel
                        // row. CountTask and RefreshTask store and show its results the same way.
                        if (obj.type == 6 && obj.parentObj.type == 2) {
                            infoPanel.update(obj.parentObj);
                        } else {
                            infoPanel.update(obj);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared so CountHandler, which drops objects already flagged as counting, accepts
            // this copy. The message is queued 10 ms later rather than handled inside this
            // callback.
            obj.isCounting = false;
            Message message = new Message();
            message.what = countMessageId;
            message.obj = obj;
            countHandler.sendMessageDelayed(message, 10);
        }
    };
    public double zoom = 1;
    public float cameraAlpha = 0.5f;
    public CameraPreview.PreviewCallback cameraCallback = new CameraPreview.PreviewCallback() {};
    public int cameraFacing;
    public int tapCount;
    public int frameCount;
    public boolean started;
    public String recordPath;
    public long recordStartTime;

    /**
     * Stores one frame in the reusable frameInfo and derives the display scale. The display height
     * is the screen width times frameHeight/frameWidth, so scaleX and scaleY come out equal. For
     * example, a 256x192 frame on a 1080-px-wide screen gives displayHeight 810 and both scales
     * 4.21875. A zero frameWidth gives infinite scales rather than an exception, because the
     * arithmetic is floating point.
     */
    public static void setFrameData(CameraPreviewFragment fragment, int[][] grayData, int frameWidth, int frameHeight, double maxTemper, double minTemper, double centerTemper, int maxX, int maxY, int minX, int minY, int centerX, int centerY) {
        if (fragment.frameInfo == null) {
            fragment.frameInfo = new Bmp_ExtInf();
        }

        fragment.frameInfo.setGrayData(frameWidth, frameHeight, grayData);
        fragment.frameInfo.setKeyTemper(maxTemper, minTemper, centerTemper);

        // 配色方案
        if (fragment.paletteSwatch != null) {
            // Without paletteSwatch, the frame keeps whatever plat_color it already had.
            fragment.frameInfo.plat_color = fragment.paletteSwatch.colors;
        }

        fragment.frameInfo.PostXMax = maxX;
        fragment.frameInfo.PostYMax = maxY;
        fragment.frameInfo.PostXMin = minX;
        fragment.frameInfo.PostYMin = minY;
        fragment.frameInfo.PostXCenter = centerX;
        fragment.frameInfo.PostYCenter = centerY;

        fragment.frameInfo.initData();

        // 计算缩放比例
        double displayWidth = AppUtils.getScreenWidth(fragment.activity);
        double scale = (float) frameHeight / (double) frameWidth;
        double displayHeight = (displayWidth * scale);

        fragment.scaleX = (displayWidth / frameWidth);
        fragment.scaleY = (displayHeight / frameHeight);
    }

    /**
     * Creates the min marker once. Every call detaches both parts and updates the text, and they
     * are re-added only on show when dragView exists. The icon is centered on the scaled point;
     * the label shares its left edge and sits one full icon height above the point. With PostXMin
     * 100, scaleX 4.5 and a 90-px icon, both left margins are 450 - 45 = 405.
     */
    public static void showMinMark(CameraPreviewFragment fragment, boolean show, String value) {
        if (fragment.minMark == null) {
            fragment.minMark = new OverloadView(fragment.activity);
            fragment.minMark.background.setBackground(fragment.activity.getDrawable(R.drawable.ic_mark_min));
        }
        // Detaching first makes a hide take effect and keeps a show from adding the same view
        // twice.
        AppUtils.removeFromParent(fragment.minMark.view);
        AppUtils.removeFromParent(fragment.minMark.background);
        if (fragment.minMark.overloadText != null) {
            fragment.minMark.overloadText.setText(value);
        }

        if (!show || fragment.dragView == null) {
            return;
        }

        int pointSize = AppUtils.dpToPx(fragment.activity, 30f);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pointSize, pointSize);
        params.leftMargin = (int) (Math.rint(fragment.frameInfo.PostXMin * fragment.scaleX) - (params.width / 2));
        params.topMargin = (int) (Math.rint(fragment.frameInfo.PostYMin * fragment.scaleY) - (params.height / 2));
        fragment.dragView.addView(fragment.minMark.background, params);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = (int) (Math.rint(fragment.frameInfo.PostXMin * fragment.scaleX) - (params.width / 2));
        params1.topMargin = (int) (Math.rint(fragment.frameInfo.PostYMin * fragment.scaleY) - params.height);
        fragment.dragView.addView(fragment.minMark.view, params1);
    }

    /**
     * Always stops and removes the current PiP surface first, so each show builds a fresh 120x160
     * dp surface in the container's bottom-right corner with a tap counter attached.
     */
    public static void showPip(CameraPreviewFragment fragment, boolean isShow) {
        if (fragment.pipView != null) {
            fragment.pipView.stopDrawing();
            AppUtils.removeFromParent(fragment.pipView);
            fragment.pipView = null;
        }

        if (!isShow) {
            return;
        }

        if (fragment.pipView == null) {
            int w = AppUtils.dpToPx(fragment.activity, 120);
            int h = AppUtils.dpToPx(fragment.activity, 160);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            fragment.pipView = new BitmapSurfaceView(fragment.activity);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fragment.pipView.setVisibility(View.VISIBLE);
            fragment.cameraContainer.addView(fragment.pipView, params);
            fragment.pipView.setOnClickListener(new TapCounterListener(fragment));
        }
    }

    /**
     * Removes the full-size preview and remembers its facing in cameraFacing, so a rebuilt preview
     * opens the same side. On show it creates a new preview, adds it full size, applies the
     * configured offsets and only then resumes it.
     */
    public static void showCamera(CameraPreviewFragment fragment, boolean isShow) {
        if (fragment.secondCamera != null) {
            fragment.cameraFacing = fragment.secondCamera.getmCurrentCameraFacing();
            fragment.secondCamera.pause();

            AppUtils.removeFromParent(fragment.secondCamera);
            fragment.secondCamera = null;
        }
        if (!isShow) {
            return;
        }

        if (fragment.secondCamera == null) {

            fragment.secondCamera = new CameraPreview(fragment.activity);

            fragment.secondCamera.setmCurrentCameraFacing(fragment.cameraFacing);
            fragment.secondCamera.onPreviewReady(fragment.cameraCallback, 960, 720);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            fragment.secondCamera.setVisibility(View.VISIBLE);
            fragment.cameraContainer.addView(fragment.secondCamera, params);

            // This must come after secondCamera is assigned, because setCameraMargins does nothing
            // while it is null.
            fragment.setCameraMargins(MyApp.instance.getConfig().mOffsetX, MyApp.instance.getConfig().mOffsetY);
            fragment.secondCamera.resume();
        }
    }

    /**
     * Mode 0 removes every preview. The non-full-screen layout hides the panel and the bar and
     * shows the guide.
     */
    public void reset() {
        MyApp.instance.getConfig().mModelInfoBean.clean();
        postCameraMode(0);
        updateLayout(false);
    }

    /**
     * Flushes and closes the shared output stream, then stops the recorder and posts a
     * StopTimerTask to the activity's bottom view. The two try blocks are separate, so a failure
     * while closing the stream does not stop the recorder step from running. activityHolder must
     * be a TimerCallbackHolder; otherwise the cast throws, the exception is caught and the timer
     * is not stopped.
     */
    public final void stopPusher() {
        try {
            if (AppUtils.stream != null) {
                AppUtils.stream.flush();
                AppUtils.stream.close();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }

        try {

            if (recordMgr != null) {
                recordMgr.handleStopPusher();
                // Nulling recordMgr is what makes isPusherRunning report false.
                recordMgr = null;
            }
            if (activityHolder != null) {
                ((TimerCallbackHolder) activityHolder).activity.findViewById(R.id.bottom).post(new StopTimerTask((TimerCallbackHolder) activityHolder));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the current palette to the color bar and to frameInfo. It does nothing until a
     * palette swatch exists, and it updates each target only if that target has been created.
     */
    public final void syncPlatColor() {
        if (paletteSwatch == null) {
            return;
        }
        if (tempMark != null) {
            tempMark.setColors(paletteSwatch.colors);
        }
        if (frameInfo != null) {
            frameInfo.plat_color = paletteSwatch.colors;
        }
    }


    /**
     * Attaches the info panel's current items to the frame before returning it, so callers get the
     * readings together with the measurement items. infoPanel must exist whenever frameInfo does;
     * the method returns null before the first setFrameData.
     */
    public Bmp_ExtInf getFrameInfo() {
        if (frameInfo != null) {
            frameInfo.dataObjList = infoPanel.items;
        }
        return frameInfo;
    }

    /**
     * Same steps and offsets as showMinMark, using the max position and the max icon.
     */
    public static void showMaxMark(CameraPreviewFragment fragment, boolean show, String value) {
        if (fragment.maxMark == null) {
            fragment.maxMark = new OverloadView(fragment.activity);
            fragment.maxMark.background.setBackground(fragment.activity.getDrawable(R.drawable.ic_mark_max));
        }
        AppUtils.removeFromParent(fragment.maxMark.view);
        AppUtils.removeFromParent(fragment.maxMark.background);
        if (fragment.maxMark.overloadText != null) {
            fragment.maxMark.overloadText.setText(value);
        }

        if (!show || fragment.dragView == null) {
            return;
        }

        int pointSize = AppUtils.dpToPx(fragment.activity, 30f);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pointSize, pointSize);
        params.leftMargin = (int) (Math.rint(fragment.frameInfo.PostXMax * fragment.scaleX) - (params.width / 2));
        params.topMargin = (int) (Math.rint(fragment.frameInfo.PostYMax * fragment.scaleY) - (params.height / 2));
        fragment.dragView.addView(fragment.maxMark.background, params);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.leftMargin = (int) (Math.rint(fragment.frameInfo.PostXMax * fragment.scaleX) - (params.width / 2));
        params1.topMargin = (int) (Math.rint(fragment.frameInfo.PostYMax * fragment.scaleY) - params.height);
        fragment.dragView.addView(fragment.maxMark.view, params1);
    }

    /**
     * Builds the side bar once and re-adds it on each show. It is 60 dp wide and one screen width
     * long, turned so that it runs along a different edge for each rotation. dragView must exist
     * when showing.
     */
    public final void showRotateMark(boolean show) {
        if (tempMark == null) {
            tempMark = new HotBar(activity);
        }
        AppUtils.removeFromParent(tempMark.root);
        if (!show) {
            return;
        }

        RelativeLayout.LayoutParams params;
        int margin = AppUtils.dpToPx(activity, 5);
        int width = AppUtils.dpToPx(activity, 60);
        params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        // For rotation 0 the bar stands unrotated at the left edge, vertically centered.
        if (rotation == 0) {
            params.height = AppUtils.getScreenWidth(activity);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = margin;
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            tempMark.root.setRotation(0);
        } else if (rotation == 90) {
            params.height = AppUtils.getScreenWidth(activity);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The bar hangs entirely below the bottom edge with its pivot at its top-left corner,
            // so the -90 turn swings it up to lie along the bottom edge, spanning the width from
            // the left.
            params.bottomMargin = -params.height;

            tempMark.root.setPivotX(0);
            tempMark.root.setPivotY(0);
            tempMark.root.setRotation(-90);
        } else if (rotation == 180) {
            params.height = AppUtils.getScreenWidth(activity);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.rightMargin = margin;
            // Turning about its own center keeps the bar on the right edge and flips it upside
            // down.
            tempMark.root.setPivotX(width / 2);
            tempMark.root.setPivotY(params.height / 2);
            tempMark.root.setRotation(-180);
        } else if (rotation == 270) {
            params.height = AppUtils.getScreenWidth(activity);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The bar sits entirely above the top edge; turning 90 about its bottom-left corner
            // lays it along the top edge, spanning the width from the left.
            params.topMargin = -params.height;
            tempMark.root.setPivotX(0);
            tempMark.root.setPivotY(params.height);
            tempMark.root.setRotation(90);
        }


        dragView.addView(tempMark.root, params);
    }

    /**
     * Unlike the other panels, the view is reused and added only when detached, so startAnimation
     * runs once per attach. stopAnimation runs on every hide call, even when the view was not
     * attached.
     */
    public static void showGuide(CameraPreviewFragment fragment, boolean show) {
        if (fragment.guideView == null) {
            fragment.guideView = new GuideView(fragment.activity);
        }
        if (show) {
            if (!AppUtils.isAttached(fragment.guideView.view)) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                fragment.rootLayout.addView(fragment.guideView.view, params);
                fragment.guideView.startAnimation();
            }
        } else {
            AppUtils.removeFromParent(fragment.guideView.view);
            fragment.guideView.stopAnimation();
        }
    }

    /**
     * Only the background is re-added, as a 150 dp square centered on the drag layer, and only
     * when dragView exists. The drawable is set after that, so it changes even when nothing is
     * attached: type 0 picks one alarm drawable and any other value picks the other.
     */
    public static void showAlarmMark(CameraPreviewFragment fragment, boolean show, final int type) {
        if (fragment.alarmMark == null) {
            fragment.alarmMark = new OverloadView(fragment.activity);
        }
        AppUtils.removeFromParent(fragment.alarmMark.view);
        AppUtils.removeFromParent(fragment.alarmMark.background);

        if (!show) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (fragment.dragView != null) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(AppUtils.dpToPx(fragment.activity, 150), AppUtils.dpToPx(fragment.activity, 150));
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            fragment.dragView.addView(fragment.alarmMark.background, params1);
        }
        fragment.alarmMark.background.setBackground(type == 0 ? fragment.activity.getDrawable(R.drawable.shap_ic_alarm_height) : fragment.activity.getDrawable(R.drawable.shap_ic_alarm_low));
    }

    /**
     * Builds the panel once and always detaches it; on show it places the panel 80 dp wide
     * according to rotation. In rotated layouts its length is the screen width minus 50 dp, so if
     * the screen is 1080 px wide and 50 dp is 150 px, the panel is 930 px long.
     */
    public final void showInfoPanel(boolean show) {
        if (infoPanel == null) {
            infoPanel = new DataListView(activity);
        }
        AppUtils.removeFromParent(infoPanel.root);
        if (!show) {
            return;
        }

        int paddingBottom = 50;
        int width = AppUtils.dpToPx(activity, 80);
        int height = AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, paddingBottom);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (rotation == 0 || rotation == 360) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            infoPanel.root.setRotation(0);
        } else if (rotation == 90) {
            params.height = height;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The panel sits above the top-right corner with its pivot at its bottom-right, so the
            // -90 turn lays it along the top edge, extending left from that corner.
            params.topMargin = -params.height;
            infoPanel.root.setPivotX(width);
            infoPanel.root.setPivotY(params.height);
            infoPanel.root.setRotation(-90);
        } else if (rotation == 180) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.height = height;
            // Turning about its own center keeps the panel in the top-left corner and flips it
            // upside down.
            infoPanel.root.setPivotX(width / 2);
            infoPanel.root.setPivotY(params.height / 2);
            infoPanel.root.setRotation(-180);
        } else if (rotation == 270) {
            params.height = height;
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A bottom margin equal to the width lifts the pivot one panel width above the bottom.
            // After the 90 turn about the bottom-left corner, the panel fills the bottom strip,
            // running right from the left edge.
            params.bottomMargin = width;
            infoPanel.root.setPivotX(0);
            infoPanel.root.setPivotY(params.height);
            infoPanel.root.setRotation(90);
        }
        dragView.addView(infoPanel.root, params);
    }

    /**
     * Lets CountTask reach the activity for its size conversions and toasts.
     */
    public static Activity getActivity(CameraPreviewFragment fragment) {
        return fragment.activity;
    }

    public static void setInfoPanelVisible(CameraPreviewFragment fragment, boolean visible) {
        fragment.showInfoPanel(visible);
    }

    /**
     * Creates the center marker once, with its label text set to 13 dp. On show it centers the 40
     * dp icon on the drag layer and puts the label in a corner chosen by rotation; at 90 and 270
     * the label is 150 dp wide. Nothing is added on hide or before dragView exists.
     */
    public final void showCenterMark(boolean show) {
        if (centerMark == null) {
            centerMark = new OverloadView(activity);
            centerMark.background.setBackground(activity.getDrawable(R.drawable.ic_mark_center));
            int textSize = AppUtils.dpToPx(activity, 13);
            TextView valueText = centerMark.overloadText;
            if (valueText != null) {
                // COMPLEX_UNIT_PX is used because dpToPx has already produced pixels; a
                // density-based unit would scale the size a second time.
                valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        AppUtils.removeFromParent(centerMark.view);
        AppUtils.removeFromParent(centerMark.background);

        if (!show) {
            return;
        }

        if (dragView == null) {
            return;
        }

        int pointSize = AppUtils.dpToPx(activity, 40f);
        int labelWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int labelHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int paddingBottom = 2;
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pointSize, pointSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (rotation == 0 || rotation == 360) {
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            centerMark.view.setRotation(0);
            labelWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
            labelHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (rotation == 90) {
            labelWidth = AppUtils.dpToPx(activity, 150);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // A negative left margin equal to the label width puts the label's top-right pivot at
            // the parent's top-left corner, so the -90 turn lays the label down the left edge.
            params1.leftMargin = -labelWidth;
            centerMark.view.setPivotX(labelWidth);
            centerMark.view.setPivotY(0);
            centerMark.view.setRotation(-90);
        } else if (rotation == 180) {
            labelWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
            labelHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            centerMark.view.setPivotX(-1);
            centerMark.view.setPivotY(params1.height / 2);
            centerMark.view.setRotation(-180);
        } else if (rotation == 270) {
            labelWidth = AppUtils.dpToPx(activity, 150);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params1.bottomMargin = paddingBottom;
            // Turning 90 about its top-right corner stands the label up along the right edge, 2 px
            // above the bottom.
            centerMark.view.setPivotX(labelWidth);
            centerMark.view.setPivotY(0);
            centerMark.view.setRotation(90);
        }
        // Size is applied last because the rotation branches only choose labelWidth and
        // labelHeight; for 0 and 180 both stay WRAP_CONTENT.
        params1.width = labelWidth;
        params1.height = labelHeight;
        dragView.addView(centerMark.background, params);
        dragView.addView(centerMark.view, params1);

        // Accepts at most one icon click every 3 seconds; each show replaces the listener.
        centerMark.background.setOnClickListener(new DebouncedClickListener(3 * 1000L) {

            @Override
            public void onAcceptedClick(View view) {
                MarkListener markListener = listener;
                if (markListener == null) {
                    return;
                }
                // listener must be a MainActivityHolder, or this cast throws. Each later link in
                // the chain is checked, and a null one ends the click without a shutter.
                MainActivityHolder holder = (MainActivityHolder) markListener;
                if (!MainActivity.isPreviewRunning(holder.activity)) {
                    return;
                }
                MeasureController measureController = holder.activity.usbController;
                if (measureController == null) {
                    return;
                }
                GuideCore guideCore = measureController.guideCore;
                if (guideCore == null) {
                    return;
                }
                ShutterController shutterController = guideCore.shutterController;
                if (shutterController != null) {
                    shutterController.shutter("");
                }
            }

            @Override
            public void onRepeatedClick(View view) {

            }
        });
    }

    @Override
    public View createView() {
        View v = LayoutInflater.from(context).inflate(R.layout.usb_camera_frag, null, false);
        cameraContainer = v.findViewById(R.id.camera_contend);
        rootLayout = v.findViewById(R.id.lay_root);
        dragView = v.findViewById(R.id.drag_view);

        showRotateMark(true);
        showInfoPanel(true);
        updateLayout(false);

        dragView.deleteListener = new MoveLinearLayout.DeleteListener() {
            @Override
            public void onDelete(int id) {
                if (infoPanel != null) {
                    DataObj obj = new DataObj();
                    obj.id = id;
                    infoPanel.remove(obj);
                }
            }
        };

        // A surface left from an earlier createView is stopped and removed, so only one background
        // surface exists at a time.
        if (backgroundView != null) {
            backgroundView.stopDrawing();
            AppUtils.removeFromParent(backgroundView);
            backgroundView = null;
        }

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundView = new BitmapSurfaceView(activity);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backgroundView.setVisibility(View.VISIBLE);
        cameraContainer.addView(backgroundView, params);
        return v;
    }

    public CameraPreviewFragment(Context context, Activity activity) {
        super(context, activity);
    }

    /**
     * Prefers the full-size preview, which fills the reusable frameBitmap, and falls back to the
     * small preview, which gets the requested size directly. It returns null when neither exists
     * or when capture throws. frameBitmap keeps the size of the first call, so a later width and
     * height only reach the small-preview path.
     */
    public Bitmap captureBitmap(int width, int height) {
        try {
            if (frameBitmap == null) {
                frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            }
            if (secondCamera != null) {
                return secondCamera.getBitmap(frameBitmap);
            } else if (firstCamera != null) {
                return firstCamera.getBitmap(width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies the step only if the result stays within 1 to 2 inclusive, and never clamps. At zoom
     * 1.5, a step of 0.75 is ignored, while 0.5 reaches exactly 2.
     */
    public void zoomBy(double rate) {
        if (zoom + rate >= 1 && zoom + rate <= 2) {
            zoom += rate;
        }
    }

    /**
     * Switches each existing preview only when its facing differs from the one requested. A
     * request of 1 switches a preview whose facing is 0, and any other request switches one whose
     * facing is 1. cameraFacing is left holding the facing read before switching, taken from the
     * full-size preview when one exists.
     */
    public void switchCamera(int cameraFacing) {
        try {
            if (firstCamera != null) {
                this.cameraFacing = firstCamera.getmCurrentCameraFacing();
                if (cameraFacing == 1) {
                    if (this.cameraFacing == 0) {
                        firstCamera.switchCamera();
                    }
                } else {
                    if (this.cameraFacing == 1) {
                        firstCamera.switchCamera();
                    }
                }
            }
            if (secondCamera != null) {
                this.cameraFacing = secondCamera.getmCurrentCameraFacing();
                if (cameraFacing == 1) {
                    if (this.cameraFacing != 0) {
                        return;
                    }
                } else {
                    if (this.cameraFacing != 1) {
                        return;
                    }
                }
                secondCamera.switchCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the dropped item to the drag layer, with dragCallback handling later moves, and inserts
     * or updates the returned DataObj in the info panel.
     */
    public void onMarkDropped(View v, DataObj srcObj) {
        if (dragView != null) {
            DataObj obj = dragView.addObject(v, srcObj, dragCallback);
            if (infoPanel != null) {
                infoPanel.upsert(obj);
            }
        }
    }

    /**
     * Returns null when there is no surface, the surface has no bitmap yet, the bitmap was
     * recycled, or reading it throws.
     */
    public Bitmap getBackgroundBitmap() {
        Bitmap bitmap = null;
        try {
            if (backgroundView != null) {
                bitmap = backgroundView.getmCurBitmap();
                if (bitmap == null || bitmap.isRecycled()) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * On the UI thread, removes every camera view and then builds the layout for the mode. Mode 0
     * leaves none; 1 adds the full-size preview at cameraAlpha; 2 adds only the small corner
     * preview; 3 adds the PiP surface and the full-size preview. Any other mode also leaves none.
     * If rootLayout is still null, the exception is caught and nothing is posted.
     */
    public void postCameraMode(final int mode) {
        try {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    showPip(CameraPreviewFragment.this, false);
                    showCamera(CameraPreviewFragment.this, false);
                    showMainCamera(false);
                    if (mode == 0) {

                    } else if (mode == 1) {
                        showCamera(CameraPreviewFragment.this, true);
                        if (secondCamera != null) {
                            secondCamera.setAlpha(cameraAlpha);
                        }
                    } else if (mode == 2) {
                        showCamera(CameraPreviewFragment.this, false);
                        showMainCamera(true);
                    } else if (mode == 3) {
                        showPip(CameraPreviewFragment.this, true);
                        showCamera(CameraPreviewFragment.this, true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the full-size preview without resizing it: each margin is paired with the negative of
     * the opposite margin. For example, a MATCH_PARENT view moved 20 px right keeps its width and
     * runs 20 px past the right edge. It does nothing without the full-size preview.
     */
    public void setCameraMargins(int marginTop, int marginLeft) {
        try {
            if (secondCamera != null) {
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = marginLeft;
                params.topMargin = marginTop;
                params.rightMargin = -marginLeft;
                params.bottomMargin = -marginTop;
                secondCamera.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the small 120x160 dp preview on every show, using the remembered facing. It goes in
     * the bottom-right, top-right, top-left or bottom-left corner for rotation 0, 90, 180 or 270,
     * and gets no alignment rule for other rotations.
     */
    public final void showMainCamera(boolean show) {
        if (firstCamera != null) {
            firstCamera.pause();

            AppUtils.removeFromParent(firstCamera);
            firstCamera = null;

        }
        if (!show) {
            return;
        }

        if (firstCamera == null) {

            firstCamera = new CameraPreview(activity);
            firstCamera.setmCurrentCameraFacing(cameraFacing);
            firstCamera.onPreviewReady(cameraCallback, 960, 720);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(activity, 120), AppUtils.dpToPx(activity, 160));
            if (rotation == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else if (rotation == 90) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            if (rotation == 180) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (rotation == 270) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            firstCamera.setVisibility(View.VISIBLE);
            cameraContainer.addView(firstCamera, params);
            firstCamera.resume();
            // A repeated tap posts mode 3, which removes this small preview and shows the PiP
            // surface and the full-size preview. An accepted tap resets the counter.
            firstCamera.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onRepeatedClick(View view) {
                    tapCount++;
                    if (tapCount > 0) {
                        tapCount = 0;
                        postCameraMode(3);
                    }
                }

                @Override
                public void onAcceptedClick(View view) {
                    tapCount = 0;
                }
            });
        }
    }

    public final boolean isPusherRunning() {
        synchronized (stateLock) {
            return recordMgr != null;
        }
    }

    /**
     * Full screen shows the info panel and the bar and hides the guide; otherwise the reverse.
     * The change is posted to run on the UI thread.
     */
    public final void updateLayout(boolean isFullScreen) {
        try {
            if (rootLayout == null) {
                return;
            }
            if (isFullScreen) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setInfoPanelVisible(CameraPreviewFragment.this, true);
                        showRotateMark(true);
                        showGuide(CameraPreviewFragment.this, false);
                    }
                });
            } else {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        setInfoPanelVisible(CameraPreviewFragment.this, false);
                        showRotateMark(false);
                        showGuide(CameraPreviewFragment.this, true);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every pending count message and pauses both previews. Each step has its own try, so
     * one failure does not skip the rest; views, pools and the recorder are left as they are.
     */
    public void release() {
        try {
            if (countHandler != null) {
                countHandler.removeCallbacksAndMessages(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (firstCamera != null) {
                firstCamera.pause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (secondCamera != null) {
                secondCamera.pause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty marker type; the center-mark click casts it to MainActivityHolder.
     */
    public interface MarkListener {}

    /**
     * An empty marker type; stopPusher casts it to TimerCallbackHolder.
     */
    public interface ActivityHolder {}

    /**
     * Holds the fragment weakly, so queued count messages do not keep a discarded fragment alive.
     * A message that arrives after the fragment is collected is dropped.
     */
    public static class CountHandler extends Handler {
        public WeakReference<CameraPreviewFragment> fragmentRef;

        public CountHandler(CameraPreviewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPreviewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == fragment.countMessageId) {
                DataObj obj = (DataObj) msg.obj;
                // Counting needs a frame with plat_byte set; until then the user gets a toast and
                // the request is dropped.
                if (fragment.frameInfo == null || fragment.frameInfo.plat_byte == null) {
                    AppUtils.showToast(fragment.activity, "画面未刷新，请稍后");
                    return;
                }
                // Only types 1, 2, 3, 4 and 6 have a counting rule in CountTask; any other type is
                // ignored.
                if (obj.type == 4 || obj.type == 3 || obj.type == 2 || obj.type == 6 || obj.type == 1) {
                } else {
                    return;
                }

                if (obj.isCounting) {
                    return;
                }

                // The Thread is only used as a Runnable: a pool worker calls its run, which runs
                // the CountTask.
                Thread task = new Thread(new CountTask(this, fragment, obj));

                try {

                    // The request is dropped, not queued, when more than three workers are busy,
                    // so a burst of moves does not build a backlog of counts for old positions.
                    if (fragment.countPool == null || fragment.countPool.getActiveCount() > 3) {
                        return;
                    }
                    // If every thread is busy and the 20-slot queue is full, execute throws
                    // RejectedExecutionException and the catch drops the request.
                    fragment.countPool.execute(task);
                } catch (Exception e) {
                    e.printStackTrace();

                }

            } else if (LogUtil.level >= 3) {
                // 未知消息只记录调用位置
                StackTraceElement element = Thread.currentThread().getStackTrace()[4];
                // Builds a "Class#method:line" tag from a frame of the current stack for the log
                // line.
                String className = element.getClassName();
                String prefix = "[" + className.substring(className.lastIndexOf(".") + 1) + "#" + element.getMethodName()
                        + ":" + element.getLineNumber() + "]";
                Log.i("c.g.d.c", prefix + ">>>>>>> undefine handle msg");
            }
        }
    }
}
