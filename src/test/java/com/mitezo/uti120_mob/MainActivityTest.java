/*
 * Tests that drive MainActivity under Robolectric, started either by the USB-attach intent with a
 * ThermalCameraStandIn plugged in or by a launcher intent with nothing plugged in, and then check
 * the activity's public view fields. Both start helpers store their controller in a field, so
 * tearDown can end the activity and unplug the camera through MainScreen.finish. tearDown also
 * resets the temperature unit in the app-wide config. Waits go through MainScreen.waitFor, which
 * advances the main looper in real time while the device threads deliver frames.
 */
package com.mitezo.uti120_mob;

import static com.mitezo.uti120_mob.MainScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.camera.overlay.CameraPreviewFragment;
import app.imaging.FileUtils;
import app.util.AppUtils;
import app.util.key.StringKey;

import com.mitezo.uti120_mob.beans.HotUnitBean;
import com.mitezo.uti120_mob.folder.FileListActy;
import com.mitezo.uti120_mob.setting.SettingActy;
import com.serenegiant.usb.common.FileUtil;

import host.usb.ThermalCameraStandIn;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen as Android starts it: by the USB-attach intent with the stand-in camera plugged
 * in, or by the launcher with no camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by both start helpers. It stays null if a test fails before starting, and
     * MainScreen.finish accepts that.
     */
    private ActivityController<MainActivity> controller;

    /**
     * MainScreen.attach plugs the camera in before the activity is built, so the activity finds it
     * on create.
     */
    private MainActivity startByAttach(ThermalCameraStandIn camera) {
        controller = MainScreen.attach(camera);
        return controller.get();
    }

    private MainActivity startByLauncher() {
        // ACTION_MAIN with CATEGORY_LAUNCHER is how a launcher start arrives; this path plugs no
        // camera in.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and first layout before it is
        // returned.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    /**
     * Walks up the parent chain from view and returns true once it reaches inside, which may be
     * view itself. The walk ends when a parent is not a View, as at the top of an attached
     * hierarchy, or at null for a detached view. A view therefore counts as shown only while it
     * hangs somewhere beneath inside.
     */
    private static boolean shown(View view, View inside) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == inside) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops every character except digits, dots and minus signs, so "-12.3°F" gives -12.3. Text
     * with no digits makes parseDouble throw.
     */
    private static double number(CharSequence text) {
        return Double.parseDouble(text.toString().replaceAll("[^0-9.\\-]", ""));
    }

    @After
    public void tearDown() {
        // The config outlives each test, so a unit switched in one test would otherwise carry into
        // the next.
        MyApp.instance.getConfig().mHotUnitBean = new HotUnitBean();
        // Also unplugs the camera when no activity was ever started.
        MainScreen.finish(controller);
    }

    @Test
    public void attachStartShowsTabsTouchBoardAndCameraAreaAndKeepsRunning() throws Exception {
        MainActivity activity = startByAttach(new ThermalCameraStandIn());
        ViewGroup bottom = activity.findViewById(R.id.bottom);
        // The bottom overlay must be mounted as the first child of the bottom container.
        assertSame(activity.bottomOverlay.root, bottom.getChildAt(0));
        assertEquals(5, activity.bottomOverlay.tabGroup.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, activity.bottomOverlay.tabGroup.getChildAt(i).getVisibility());
        }
        View touchBoard = activity.findViewById(R.id.lay_touchBoard);
        assertTrue(shown(activity.touchBoardView.videoButton.root, touchBoard));
        assertTrue(shown(activity.touchBoardView.snapshotButton.root, touchBoard));
        View cameraRoot = activity.findViewById(R.id.lay_camera_root);
        assertTrue(shown(activity.thermalView.rootLayout, cameraRoot));
        RelativeLayout.LayoutParams size = (RelativeLayout.LayoutParams) cameraRoot.getLayoutParams();
        // The camera area is 3 wide to 4 high, e.g. 360 by 480 gives 0.75, within 0.01.
        assertEquals(0.75, size.width / (double) size.height, 0.01);

        // initialised and streaming: "Loading..." gone, the connect guide replaced by the live view
        assertTrue(waitFor(() -> activity.thermalView.frameInfo != null
                && !AppUtils.isAttached(activity.loadingView.view), 20000));
        // isPreviewRunning is static and takes the activity to inspect.
        assertTrue(MainActivity.isPreviewRunning(activity));
        assertFalse(AppUtils.isAttached(activity.thermalView.guideView.view));
        // The temperature mark lives inside the drag layer of the live view.
        assertTrue(shown(activity.thermalView.tempMark.root, activity.thermalView.dragView));
    }

    @Test
    public void liveFramesShowImageScaleAndMarksInTheChosenUnit() throws Exception {
        ThermalCameraStandIn camera = new ThermalCameraStandIn();
        // The spot is set before start, so the first frames already contain it.
        camera.setSpotAt(30, 20);
        camera.setSpot(60f);
        MainActivity activity = startByAttach(camera);
        CameraPreviewFragment view = activity.thermalView;
        // Waits up to 20 s until the max and centre marks exist and the max mark shows text.
        assertTrue(waitFor(() -> view.maxMark != null && view.centerMark != null
                && view.maxMark.overloadText.getText().length() > 0, 20000));
        // let the 5-frame smoothing settle on the still scene
        waitFor(() -> false, 1500);

        // The 1.5 degree tolerance allows for smoothing and for rounding in the displayed text.
        assertEquals(camera.sceneMax(), number(view.maxMark.overloadText.getText()), 1.5);
        assertEquals(camera.sceneMin(), number(view.minMark.overloadText.getText()), 1.5);
        // The colour-scale labels must show exactly the same text as the max and min marks.
        assertEquals(view.maxMark.overloadText.getText(), view.tempMark.maxView.getText());
        assertEquals(view.minMark.overloadText.getText(), view.tempMark.minView.getText());
        String centre = view.centerMark.overloadText.getText().toString();
        assertTrue(centre, centre.endsWith(HotUnitBean.Name_Type_C));
        // The centre reading is compared against the scene temperature at (60, 45).
        assertEquals(camera.sceneTemperature(60, 45), number(centre), 1.5);
        assertTrue(shown(view.maxMark.background, view.dragView));
        assertTrue(shown(view.centerMark.background, view.dragView));

        // the live false-colour image: the hot spot is painted in another colour than the background
        int[] pixels = view.frameInfo.bmp_infrared_cur.pixes_rgb;
        int width = view.frameInfo.bmp_infrared_cur.width;
        // Post positions are doubled to index the bitmap row by row, index = y * width + x. For
        // example, PostXMax 30 and PostYMax 20 give pixel (60, 40) at 40 * width + 60.
        int hot = pixels[(int) (view.frameInfo.PostYMax * 2) * width + (int) (view.frameInfo.PostXMax * 2)];
        int cold = pixels[(int) (view.frameInfo.PostYMin * 2) * width + (int) (view.frameInfo.PostXMin * 2)];
        // An alpha of 255 means the painted pixel is fully opaque.
        assertTrue(hot != cold && Color.alpha(hot) == 255);
        // the colour scale shows the chosen palette, hottest at the top
        int[] palette = view.paletteSwatch.colors;
        // The picker holds the swatch reversed: palette entry 255 sits at index 0, the top, and
        // entry 0 at index 255.
        assertEquals(palette[255], view.tempMark.picker.colors[0]);
        assertEquals(palette[0], view.tempMark.picker.colors[255]);

        HotUnitBean fahrenheit = new HotUnitBean();
        fahrenheit.type = HotUnitBean.Type_F;
        fahrenheit.name = HotUnitBean.Name_Type_F;
        // Swapping the bean in the shared config is enough; the running view picks the unit up on
        // later frames.
        MyApp.instance.getConfig().mHotUnitBean = fahrenheit;
        assertTrue(waitFor(() -> view.centerMark.overloadText.getText().toString().endsWith(HotUnitBean.Name_Type_F), 5000));
        // Extra half second so the max mark, not just the centre mark, is redrawn in the new unit.
        waitFor(() -> false, 500);
        // F = C * 1.8 + 32, so a 60 C maximum reads 140 F. The 1.5 degree Celsius tolerance grows
        // by 1.8 to 2.7, hence 3.
        assertEquals(camera.sceneMax() * 1.8 + 32, number(view.maxMark.overloadText.getText()), 3);
        assertEquals(HotUnitBean.Name_Type_F, view.tempMark.unitView.getText().toString());
    }

    @Test
    public void launcherStartWithoutCameraShowsTheConnectGuideAndNoImage() throws Exception {
        MainActivity activity = startByLauncher();
        // An idle second with a condition that never holds, so startup work posted to the looper
        // has run.
        waitFor(() -> false, 1000);
        CameraPreviewFragment view = activity.thermalView;
        assertTrue(shown(view.guideView.view, view.rootLayout));
        // The tip text comes from string table 0 under com_conTips.
        assertEquals(AppUtils.getString(0, StringKey.com_conTips), view.guideView.tipsView.getText().toString());
        assertNotNull(view.guideView.gifView.getBackground());
        assertNull(activity.usbController);
        // another USB device on the phone is no camera
        assertFalse(activity.isKnownDeviceName("USB Keyboard"));
        assertNull(view.frameInfo);
        assertFalse(MainActivity.isPreviewRunning(activity));
        // The loading view may never have been created on this path.
        assertTrue(activity.loadingView == null || !AppUtils.isAttached(activity.loadingView.view));
    }

    @Test
    public void tabsThumbnailAndBackLeadWhereTheySay() throws Exception {
        // Saves a 30 by 40 red bitmap named with the current time, so it is the newest file when
        // the screen looks for a thumbnail.
        FileUtil.createDir(FileUtils.imageDir);
        File photo = new File(FileUtils.imageDir, "img_thermal_" + System.currentTimeMillis() + ".jpg");
        Bitmap red = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        assertTrue(FileUtil.saveBitmap(red, photo.getPath()));
        MainActivity activity = startByLauncher();
        // the thumbnail shows the newest file
        assertTrue(waitFor(() -> activity.touchBoardView.snapshotButton.imageView.getDrawable() != null, 10000));

        // Tab 4, the last, opens SettingActy. getNextStartedActivity removes the intent it
        // returns, so the next check sees only the thumbnail's intent.
        activity.bottomOverlay.tabs.get(4).view.performClick();
        assertEquals(SettingActy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.touchBoardView.snapshotButton.root.performClick();
        assertEquals(FileListActy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A single back press must leave the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The second press runs with System.exit refused; isFinishing then shows whether the press
        // finished the activity.
        MainScreen.refusingExit(activity::onBackPressed);
        assertTrue(activity.isFinishing());
        // Removes the photo so it is not the newest file for later tests.
        photo.delete();
    }
}
