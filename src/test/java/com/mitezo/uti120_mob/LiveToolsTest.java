/*
 * Checks the main screen's live tools with a noise-free spot scene on a 360x800 dp xhdpi screen:
 * palettes, measurement marks, alarm frames, the shutter tap, sensor rotation, the phone-camera
 * modes, the mark limit and the temperature unit. stream places the spot by frame coordinates and
 * converts them to sensor coordinates. start waits until the centre mark shows text before
 * anything is read. scene recomputes expected temperatures from the camera, so mark readings can
 * be checked pixel by pixel. Most UI changes are posted, so tests idle the main looper or wait
 * before asserting.
 */
package com.mitezo.uti120_mob;

import static com.mitezo.uti120_mob.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.camera.CameraPreview;
import app.camera.overlay.CameraPreviewFragment;
import app.camera.overlay.ColorSwatch;
import app.camera.overlay.CountTask;
import app.camera.overlay.HotUpdateTask;
import app.imaging.PaletteLoader;
import app.util.AppUtils;
import app.util.key.StringKey;
import app.widget.movable.MoveLinearLayout;

import com.mitezo.uti120_mob.beans.Bmp_ExtInf;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.beans.HotUnitBean;
import com.mitezo.uti120_mob.beans.TempMarkBean;

import host.usb.CameraPlug;
import host.usb.ThermalCameraStandIn;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The live-view tools of the main screen while the stand-in camera streams a still scene: the
 * screen is 720 px wide, so one frame pixel (u, v) of the portrait 90x120 image is 8 px, and it
 * shows the sensor pixel (x = 119 - v, y = 89 - u).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class LiveToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One camera per test, set up before the activity starts so the first frames already carry the
     * spot.
     */
    private final ThermalCameraStandIn camera = new ThermalCameraStandIn();
    /**
     * Kept for tearDown; the palette test replaces it with the controller of a second start.
     */
    private ActivityController<MainActivity> controller;

    /** Starts by the attach intent with a still spot of the given temperature at frame (u, v). */
    private MainActivity stream(float spot, int u, int v) throws InterruptedException {
        camera.setSpot(spot);
        // Frame (u, v) is sensor (119 - v, 89 - u): frame (20, 30) puts the spot at sensor (89,
        // 69).
        camera.setSpotAt(119 - v, 89 - u);
        camera.setNoise(0);
        CameraPlug.plugIn(context, camera);
        return start(CameraPlug.attachIntent(context));
    }

    private MainActivity start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // A launcher start has no camera, so no marks ever appear and the method returns at once.
        if (intent.getAction().equals(Intent.ACTION_MAIN)) {
            return activity;
        }
        // marks show once the frames are stable; then let the frame smoothing settle
        assertTrue(waitFor(() -> activity.thermalView.centerMark != null
                && activity.thermalView.centerMark.overloadText.getText().length() > 0, 20000));
        waitFor(() -> false, 1500);
        return activity;
    }

    private MainActivity startWithoutCamera() throws InterruptedException {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void tearDown() {
        MainScreen.finish(controller);
    }

    private static void click(View view) throws InterruptedException {
        view.performClick();
        // the debounced controls take no second click within 600 ms
        waitFor(() -> false, 650);
    }

    private static boolean inPalette(int[] pixels, int[] palette) {
        // True when every pixel's colour occurs in the palette; an empty pixel array also gives
        // true.
        Set<Integer> colours = new HashSet<>();
        for (int c : palette) {
            colours.add(c);
        }
        for (int p : pixels) {
            if (!colours.contains(p)) {
                return false;
            }
        }
        return true;
    }

    private static int[] live(CameraPreviewFragment view) {
        return view.frameInfo.bmp_infrared_cur.pixes_rgb;
    }

    private static int[] pixels(ColorSwatch swatch) {
        // Reads the swatch bitmap's ARGB pixels row by row into one array.
        int[] p = new int[swatch.bitmap.getWidth() * swatch.bitmap.getHeight()];
        swatch.bitmap.getPixels(p, 0, swatch.bitmap.getWidth(), 0, 0, swatch.bitmap.getWidth(), swatch.bitmap.getHeight());
        return p;
    }

    private static double number(CharSequence text) {
        // Keeps only digits, dots and minus signs, so a text such as "Avg 104.0 F" parses as
        // 104.0.
        return Double.parseDouble(text.toString().replaceAll("[^0-9.\\-]", ""));
    }

    /** The scene's highest (max) or lowest temperature over the frame pixels u1..u2, v1..v2. */
    private double scene(boolean max, int u1, int u2, int v1, int v2) {
        // Starts from -1000 or 1000 so any real reading replaces it; ranges are clamped to the
        // 90x120 frame, and a range wholly outside it returns this start value.
        double best = max ? -1000 : 1000;
        for (int u = Math.max(0, u1); u <= Math.min(89, u2); u++) {
            for (int v = Math.max(0, v1); v <= Math.min(119, v2); v++) {
                // Converted back to sensor coordinates, as in stream.
                double t = camera.sceneTemperature(119 - v, 89 - u);
                best = max ? Math.max(best, t) : Math.min(best, t);
            }
        }
        return best;
    }

    private static MoveLinearLayout mark(CameraPreviewFragment view, String title) {
        // Matched by the title the view shows, such as R1; null when no view has it, which the
        // delete check relies on.
        for (MoveLinearLayout item : view.dragView.itemViews) {
            if (title.equals(item.title)) {
                return item;
            }
        }
        return null;
    }

    private static void drag(View view, int dx, int dy) {
        // Presses the view's centre and moves once by (dx, dy), with event times 20 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void paletteBarPreviewsEachPaletteRepaintsTheLiveImageAndIsKeptForTheNextStart() throws Exception {
        MainActivity activity = stream(40f, 20, 30);
        CameraPreviewFragment view = activity.thermalView;
        // The first start paints the live image in palette 0.
        assertTrue(inPalette(live(view), PaletteLoader.palettes[0]));
        click(activity.bottomOverlay.tabs.get(3).view);
        assertTrue(AppUtils.isAttached(activity.colorPaletteView.root));
        assertEquals(7, activity.colorPaletteView.container.getChildCount());
        assertEquals(AppUtils.getString(0, StringKey.com_colName_ironRed), activity.colorPaletteView.swatches.get(0).label.getText().toString());
        assertEquals(AppUtils.getString(0, StringKey.com_colName_rainBow_2), activity.colorPaletteView.swatches.get(6).label.getText().toString());
        // each swatch previews the live frame in its own palette
        assertTrue(waitFor(() -> {
            for (ColorSwatch swatch : activity.colorPaletteView.swatches) {
                if (swatch.bitmap == null || !inPalette(pixels(swatch), PaletteLoader.palettes[swatch.paletteIndex])) {
                    return false;
                }
            }
            return true;
        }, 5000));
        // Swatch 3 cannot be drawn from palette 0's colours, so the previews really differ by
        // palette.
        assertFalse(inPalette(pixels(activity.colorPaletteView.swatches.get(3)), PaletteLoader.palettes[0]));

        activity.colorPaletteView.swatches.get(3).root.performClick();
        // Choosing swatch 3 stores index 3 in the config and repaints the live image in that
        // palette.
        assertEquals(3, MyApp.instance.getConfig().colorPalate);
        assertTrue(waitFor(() -> inPalette(live(view), PaletteLoader.palettes[3]), 5000));
        // The temperature picker holds the palette in reverse: its first colour is palette entry
        // 255 and its last is entry 0.
        assertEquals(PaletteLoader.palettes[3][255], view.tempMark.picker.colors[0]);
        assertEquals(PaletteLoader.palettes[3][0], view.tempMark.picker.colors[255]);

        // the next start reads the stored choice back
        controller.pause().stop().destroy();
        // With the in-memory config cleared, index 3 can come back on the next start only from
        // what was stored.
        MyApp.instance.configBean = null;
        MainActivity next = start(CameraPlug.attachIntent(context));
        assertEquals(3, next.colorPaletteView.selectedSwatch.paletteIndex);
        assertTrue(waitFor(() -> inPalette(live(next.thermalView), PaletteLoader.palettes[3]), 5000));
        assertEquals(PaletteLoader.palettes[3][255], next.thermalView.tempMark.picker.colors[0]);
    }

    @Test
    public void marksCountTheLiveTemperaturesFollowADragAndTheFocusedOneIsDeleted() throws Exception {
        // R1 and O1 span 240..620 x 400..760 px (frame u 30..77, v 50..94) round the spot; L1 runs
        // from frame (34, 54) to (59, 79)
        MainActivity activity = stream(40f, 65, 60);
        CameraPreviewFragment view = activity.thermalView;
        // Tab 2 shows the toolbar; tools 1, 0, 2 and 3 add R1, L1, O1 and P1 in that order, each
        // click waiting out the debounce.
        click(activity.bottomOverlay.tabs.get(2).view);
        assertTrue(AppUtils.isAttached(activity.toolbarView.rootView));
        click(activity.toolbarView.tools.get(1).view);
        click(activity.toolbarView.tools.get(0).view);
        click(activity.toolbarView.tools.get(2).view);
        click(activity.toolbarView.tools.get(3).view);
        assertEquals(4, view.infoPanel.items.size());
        for (String title : new String[]{"R1", "L1", "O1", "P1"}) {
            assertEquals(title, view.infoPanel.find(mark(view, title).data).name);
        }
        DataObj rect = view.infoPanel.find(mark(view, "R1").data);
        DataObj oval = view.infoPanel.find(mark(view, "O1").data);
        DataObj line = view.infoPanel.find(mark(view, "L1").data);
        // Both area marks cover the spot at frame (65, 60), so their maxima reach the scene
        // maximum; the line only needs a reading.
        assertTrue(waitFor(() -> Math.abs(rect.maxTemp - camera.sceneMax()) < 1
                && Math.abs(oval.maxTemp - camera.sceneMax()) < 1 && line.maxTemp > 0, 5000));
        // The spans in the comment above come from dividing the pixel edges by 8: 240 / 8 = 30 and
        // 620 / 8 = 77.5 give u 30..77, and 400 / 8 = 50 and 760 / 8 = 95 give v 50..94.
        assertEquals(scene(false, 30, 77, 50, 94), rect.minTemp, 1);
        assertTrue(rect.averageTemp > rect.minTemp && rect.averageTemp < rect.maxTemp);
        double lineMax = -1000;
        // The line steps one pixel in u and v together, 25 steps from (34, 54) to (59, 79), so its
        // maximum is the hottest of these 26 diagonal pixels.
        for (int i = 0; i <= 25; i++) {
            lineMax = Math.max(lineMax, scene(true, 34 + i, 34 + i, 54 + i, 54 + i));
        }
        assertEquals(lineMax, line.maxTemp, 1);
        // The info-panel row ends with the rectangle's maximum rounded to one decimal.
        View row = view.infoPanel.adapter.getView(view.infoPanel.items.indexOf(rect), null, null);
        assertTrue(((TextView) row.findViewById(R.id.txt_max)).getText().toString()
                .endsWith(String.valueOf(AppUtils.roundTo((float) rect.maxTemp, 1))));

        // dragged left and down, off the spot: counted again at its new place (u 0..47, v 63..107)
        drag(mark(view, "R1"), -240, 100);
        assertEquals(0, rect.left);
        // Recounted after the drag: away from the spot the maximum falls more than 10 degrees
        // under the scene's.
        assertTrue(waitFor(() -> rect.maxTemp < camera.sceneMax() - 10, 5000));
        assertEquals(scene(true, 0, 47, 63, 107), rect.maxTemp, 1);

        // R1 has the focus after the drag: the delete tool removes it alone
        click(activity.toolbarView.tools.get(4).view);
        assertNull(mark(view, "R1"));
        assertNull(view.infoPanel.find(rect));
        assertEquals(3, view.infoPanel.items.size());
    }

    @Test
    public void alarmFrameShowsHighAtOrAboveTheHighLimitAndLowAtOrBelowTheLowLimit() throws Exception {
        MainActivity activity = stream(45f, 45, 60);
        CameraPreviewFragment view = activity.thermalView;
        TempMarkBean marks = MyApp.instance.getConfig().mTempMarkBean;
        // defaults: alarm on, high limit 37 C; the centre sees the 45 C spot
        assertTrue(waitFor(() -> alarm(view) == R.drawable.shap_ic_alarm_height, 3000));
        marks.almarmMax = 60;
        assertTrue(waitFor(() -> alarm(view) == 0, 3000));
        marks.almarmMin = 50;
        // With the high limit at 60 and the low limit at 50, 45 lies under the low limit, so the
        // low frame shows; switching the alarm off then clears it whatever the limits.
        assertTrue(waitFor(() -> alarm(view) == R.drawable.shap_ic_alarm_low, 3000));
        marks.almarmAble = false;
        assertTrue(waitFor(() -> alarm(view) == 0, 3000));
    }

    /** The drawable of the alarm frame shown over the live image, 0 for none. */
    private static int alarm(CameraPreviewFragment view) {
        // Also 0 when the alarm frame exists but its background is not a child of the drag view,
        // so it is not shown.
        if (view.alarmMark == null || view.alarmMark.background.getParent() != view.dragView) {
            return 0;
        }
        return shadowOf(view.alarmMark.background.getBackground()).getCreatedFromResId();
    }

    @Test
    public void alarmLimitsCountAsReached() throws Exception {
        MainActivity activity = stream(45f, 45, 60);
        CameraPreviewFragment view = activity.thermalView;
        TempMarkBean marks = MyApp.instance.getConfig().mTempMarkBean;
        marks.almarmMax = 37;
        marks.almarmMin = 20;
        // run on the UI thread between frames, as the frame task posts it
        new HotUpdateTask(view, 40f, 10f, 37f).run();
        assertEquals(R.drawable.shap_ic_alarm_height, alarm(view));
        new HotUpdateTask(view, 40f, 10f, 36.9f).run();
        assertEquals(0, alarm(view));
        new HotUpdateTask(view, 40f, 10f, 20f).run();
        assertEquals(R.drawable.shap_ic_alarm_low, alarm(view));
        new HotUpdateTask(view, 40f, 10f, 20.1f).run();
        assertEquals(0, alarm(view));
    }

    @Test
    public void tappingTheCentreMarkRunsAShutter() throws Exception {
        MainActivity activity = stream(40f, 20, 30);
        // Counts the camera's 0x0A 0x03 commands before the tap, so only the ones after it are
        // checked.
        int shutterCommands = camera.count(0x0A, 0x03);
        int nuc = camera.nucCount();
        activity.thermalView.centerMark.background.performClick();
        assertTrue(waitFor(() -> camera.count(0x0A, 0x03) >= shutterCommands + 2, 5000));
        String close = "0A 03 01 00 00 00 01";
        // The first such command after the tap must be exactly the bytes in close; after the
        // sequence the shutter is not left closed and nucCount is unchanged.
        assertEquals(close, camera.commandsHex().stream().filter(c -> c.startsWith("0A 03")).skip(shutterCommands).findFirst().get());
        assertFalse(camera.isShutterClosed());
        assertEquals(nuc, camera.nucCount());
    }

    @Test
    public void sensorTurnsRotateTheControls() throws Exception {
        // Both sensors are added before the activity starts, so they already exist when it
        // registers its listeners.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnetic);
        MainActivity activity = startWithoutCamera();
        CameraPreviewFragment view = activity.thermalView;
        // Shows the centre mark so its rotation can be checked without a camera.
        view.showCenterMark(true);

        // turned a quarter clockwise: the controls turn back by 90 degrees
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{0, 0, -40}).build(), magnetic);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{-9.81f, 0, 0}).build(), gravity);
        waitFor(() -> false, 400);
        assertEquals(90, view.rotation);
        assertEquals(-90f, activity.bottomOverlay.tabs.get(0).view.getRotation(), 0.01);
        assertEquals(-90f, activity.touchBoardView.previewButton.getRotation(), 0.01);
        assertEquals(-90f, activity.touchBoardView.snapshotButton.root.getRotation(), 0.01);
        assertEquals(-90f, activity.colorPaletteView.swatches.get(0).label.getRotation(), 0.01);
        assertEquals(-90f, view.tempMark.root.getRotation(), 0.01);
        assertEquals(-90f, view.infoPanel.root.getRotation(), 0.01);
        assertEquals(-90f, view.centerMark.view.getRotation(), 0.01);

        // the other way round: 270, turned by +90
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{9.81f, 0, 0}).build(), gravity);
        waitFor(() -> false, 400);
        assertEquals(270, view.rotation);
        assertEquals(90f, activity.bottomOverlay.tabs.get(4).view.getRotation(), 0.01);
        assertEquals(90f, view.tempMark.root.getRotation(), 0.01);
        assertEquals(90f, view.centerMark.view.getRotation(), 0.01);

        // without auto landscape the controls stay as they are
        MyApp.instance.getConfig().isAutoLandscape_Enable = false;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 9.81f, 0}).build(), gravity);
        waitFor(() -> false, 400);
        assertEquals(270, view.rotation);
        assertEquals(90f, activity.bottomOverlay.tabs.get(4).view.getRotation(), 0.01);
    }

    @Test
    public void phoneCameraInsetPictureInPictureBlendAndFacingFollowTheControls() throws Exception {
        // Here camera "1" faces back and "0" faces front, the reverse of the next test.
        phoneCamera("1", CameraCharacteristics.LENS_FACING_BACK);
        phoneCamera("0", CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = stream(40f, 20, 30);
        CameraPreviewFragment view = activity.thermalView;

        // preview button: the small inset (mode 2), a double tap on it: picture in picture (mode 3)
        click(activity.touchBoardView.previewButton);
        assertMode(view, true, false, false);
        view.firstCamera.performClick();
        view.firstCamera.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMode(view, false, true, true);
        click(activity.touchBoardView.previewButton);
        assertMode(view, false, false, false);

        // tab 2: the blend (mode 1) with its panel
        click(activity.bottomOverlay.tabs.get(1).view);
        assertMode(view, false, true, false);
        assertTrue(AppUtils.isAttached(activity.rongheSlider));
        // Progress 30 is stored as ronheRate 30 and sets the full view's alpha to 0.3.
        activity.rongheSlider.seekBar.setProgress(30);
        assertEquals(30, MyApp.instance.getConfig().ronheRate);
        assertEquals(0.3f, view.secondCamera.getAlpha(), 0.001);
        // The config holds the left margin in mOffsetY and the top margin in mOffsetX; dragging
        // the pad by (30, -12) moves both margins and both stored values by those amounts.
        int left = MyApp.instance.getConfig().mOffsetY;
        int top = MyApp.instance.getConfig().mOffsetX;
        drag(activity.rongheSlider.findViewById(R.id.lay_pad), 30, -12);
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) view.secondCamera.getLayoutParams();
        assertEquals(left + 30, margins.leftMargin);
        assertEquals(top - 12, margins.topMargin);
        assertEquals(left + 30, MyApp.instance.getConfig().mOffsetY);
        assertEquals(top - 12, MyApp.instance.getConfig().mOffsetX);

        // tab 1: the other phone camera and the thermal image flipped top to bottom
        int facing = view.secondCamera.getmCurrentCameraFacing();
        int hotRow = view.frameInfo.PostYMax;
        click(activity.bottomOverlay.tabs.get(0).view);
        assertEquals(1 - facing, view.secondCamera.getmCurrentCameraFacing());
        assertEquals(1, MyApp.instance.getConfig().isL2R);
        assertTrue(waitFor(() -> Math.abs(view.frameInfo.PostYMax - (119 - hotRow)) <= 2, 5000));

        // The slider's close button detaches the panel.
        activity.rongheSlider.findViewById(R.id.btn_close).performClick();
        assertFalse(AppUtils.isAttached(activity.rongheSlider));
    }

    @Test
    public void thePhoneCameraOpensByItsLensFacing() {
        // Opening picks the back-facing camera, "0" here, and switching moves to the front-facing
        // "1".
        phoneCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        phoneCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraPreview preview = new CameraPreview(context);
        preview.openCamera();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", preview.cameraDevice.getId());
        preview.switchCamera();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", preview.cameraDevice.getId());
        preview.closeCamera();
    }

    /**
     * Registers a phone camera with the given id and lens facing in the shadow camera manager.
     */
    private void phoneCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(characteristics)).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    /** Which phone-camera views the preview shows after the control's posted mode change. */
    private static void assertMode(CameraPreviewFragment view, boolean inset, boolean full, boolean pip) {
        // Idles first because the mode change is posted; a view that was never created counts as
        // not shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(inset, view.firstCamera != null && AppUtils.isAttached(view.firstCamera));
        assertEquals(full, view.secondCamera != null && AppUtils.isAttached(view.secondCamera));
        assertEquals(pip, view.pipView != null && AppUtils.isAttached(view.pipView));
    }

    @Test
    public void aSeventhMarkIsRefused() throws Exception {
        MainActivity activity = startWithoutCamera();
        activity.setToolbarVisible(true);
        // before the preview exists the line and point tools add nothing
        CameraPreviewFragment view = activity.thermalView;
        // With thermalView cleared for these two calls, the line and point listeners add nothing;
        // the field is restored before counting.
        activity.thermalView = null;
        activity.addLineListener.onSelected();
        activity.addPointListener.onSelected();
        activity.thermalView = view;
        assertEquals(0, view.infoPanel.items.size());

        // Tools 0 to 3, then 0 and 1 again, add six marks and show no toast.
        for (int i = 0; i < 6; i++) {
            activity.toolbarView.tools.get(i % 4).listener.onSelected();
        }
        assertEquals(6, activity.thermalView.infoPanel.items.size());
        assertNull(ShadowToast.getLatestToast());
        // A seventh mark is refused: the count stays at 6 and the refusal toast appears.
        activity.addRectListener.onSelected();
        assertEquals(6, activity.thermalView.infoPanel.items.size());
        assertEquals("\u63d0\u793a\uff1a\u6700\u591a\u53ea\u80fd\u6dfb\u52a06\u4e2a\u56fe\u5f62\uff01", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMarkWithNoPixelToCountLeavesTheCountingState() throws Exception {
        // the live layout with the info panel shown, as a camera start sets it, but no frames
        MainActivity activity = startWithoutCamera();
        CameraPreviewFragment view = activity.thermalView;
        // updateLayout(true) and the idle give the live layout with the info panel; an empty
        // Bmp_ExtInf then becomes the current frame.
        view.updateLayout(true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.setToolbarVisible(true);
        activity.addRectListener.onSelected();
        DataObj rect = view.infoPanel.items.get(0);
        view.frameInfo = new Bmp_ExtInf();
        // the rectangle shrunk to 6 px: its 2dp inner border leaves no frame pixel to count
        DataObj tiny = new DataObj();
        tiny.id = rect.id;
        tiny.type = rect.type;
        tiny.left = rect.left;
        tiny.right = rect.left + 6;
        tiny.top = rect.top;
        tiny.bottom = rect.top + 6;
        new CountTask(null, view, tiny).run();
        shadowOf(Looper.getMainLooper()).idle();
        // not left counting, so the next frames count it again
        assertFalse(rect.isCounting);
    }

    @Test
    public void marksShowInTheChosenUnit() throws Exception {
        // the point tool puts P1 at 240..320 x 400..470 px: it reads frame pixel (35, 54)
        MainActivity activity = stream(40f, 35, 54);
        CameraPreviewFragment view = activity.thermalView;
        activity.setToolbarVisible(true);
        activity.addPointListener.onSelected();
        DataObj point = view.infoPanel.items.get(0);
        assertTrue(waitFor(() -> point.averageTemp > 0, 5000));
        waitFor(() -> false, 800);
        // Waits for a reading and then 800 ms more; the point sits on the spot, so its average is
        // the scene maximum within 1.
        assertEquals(camera.sceneMax(), point.averageTemp, 1);
        View row = view.infoPanel.adapter.getView(0, null, null);
        String celsius = ((TextView) row.findViewById(R.id.txt_average)).getText().toString();
        // A point mark shows only its average, labelled with the avg string; its max row is gone.
        assertTrue(celsius, celsius.startsWith(AppUtils.getString(0, StringKey.com_dataPanel_avg)));
        assertEquals(View.GONE, row.findViewById(R.id.txt_max).getVisibility());

        HotUnitBean fahrenheit = new HotUnitBean();
        fahrenheit.type = HotUnitBean.Type_F;
        fahrenheit.name = HotUnitBean.Name_Type_F;
        // Switching the config unit to Fahrenheit changes the next row the adapter builds.
        MyApp.instance.getConfig().mHotUnitBean = fahrenheit;
        double shown = AppUtils.roundTo((float) point.averageTemp, 1);
        row = view.infoPanel.adapter.getView(0, null, null);
        String text = ((TextView) row.findViewById(R.id.txt_average)).getText().toString();
        // The Fahrenheit text must be the Celsius value rounded to one decimal and then converted:
        // 40.0 C gives 40.0 * 1.8 + 32 = 104.0, and 0.11 allows for rounding of the result.
        assertEquals(shown * 1.8 + 32, number(text), 0.11);
        assertEquals(number(celsius) * 1.8 + 32, number(text), 0.11);
    }
}
