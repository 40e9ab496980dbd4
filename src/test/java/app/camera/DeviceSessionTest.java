package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import app.guide.core.GuideCore;
import app.imaging.FileUtils;
import app.util.AppUtils;
import app.util.key.StringKey;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MainScreen;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.ConfigBean;

import host.usb.CameraPlug;
import host.usb.ThermalCameraStandIn;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The device jobs of the main screen: MainActivity started by the USB-attach intent with the stand-in
 * camera plugged in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSessionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ThermalCameraStandIn camera = new ThermalCameraStandIn();
    private ActivityController<MainActivity> activity;

    private MainActivity start() {
        activity = MainScreen.attach(camera);
        return activity.get();
    }

    @After
    public void finish() {
        MainScreen.finish(activity);
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return MainScreen.await(condition, 200);
    }

    /**
     * Returns null while no controller exists; the conditions check for null before reading the
     * core's fields.
     */
    private static GuideCore core(MainActivity main) {
        MeasureController controller = main.usbController;
        return controller == null ? null : controller.guideCore;
    }

    @Test
    public void attachedCameraIsInitialisedThenImages() throws Exception {
        // Version 1, 2, 3, 4 must appear as V2.3.4.b1. The module reports ready only after two
        // status polls. Dividing 9876 and -1234 by 10000 gives k2 = 0.9876 and b2 = -0.1234.
        camera.setVersion(1, 2, 3, 4);
        camera.setReadyAfterPolls(2);
        camera.setCoefficient(0x33, 9876);
        camera.setCoefficient(0x34, -1234);
        MainActivity main = start();
        // Done means frames are flowing and the loading view has been removed.
        assertTrue(await(() -> camera.framesSent() > 0 && main.loadingView != null
                && !AppUtils.isAttached(main.loadingView.view)));

        ConfigBean config = MyApp.instance.getConfig();
        assertEquals("V2.3.4.b1", config.mModelInfoBean.mVersionName);
        // Both calibration packages, range 1 and range 0, are saved to separate files.
        assertArrayEquals(camera.calibrationPackage(1), FileUtils.readFileBytes(FileUtils.pkgHeightFile));
        assertArrayEquals(camera.calibrationPackage(0), FileUtils.readFileBytes(FileUtils.pkgLowFile));
        assertEquals(0.9876f, config.coefficient_2.coe_k, 1e-6);
        assertEquals(-0.1234f, config.coefficient_2.coe_b, 1e-6);
        // polled until ready: three polls before the update check, one before the init
        assertEquals(4, camera.count(0x05, 0xF2));
        List<String> sent = camera.commandsHex();
        assertTrue(sent.indexOf("05 38 01 00 00 00 00") < sent.indexOf("04 F0 01 00 00 00 02"));
        assertEquals(2, camera.mode());
        assertTrue(main.usbController.running);
    }

    @Test
    public void firstFrameAndFocalPlaneDriftRunTheShutter() throws Exception {
        MainActivity main = start();
        // shutterOpen drops back only when the frame loop sees the shutter-closed frames (which it
        // hands to guideCoreUpdateB) give way to open ones
        assertTrue(await(() -> camera.count(0x0A, 0x03) == 2 && core(main) != null && core(main).measureReady
                && !core(main).shutterOpen));
        List<String> sent = camera.commandsHex();
        int close = sent.indexOf("0A 03 01 00 00 00 01");
        int nuc = sent.indexOf("0A 04 01 00 00 00 01");
        int open = sent.indexOf("0A 03 01 00 00 00 00");
        // The first run closes the shutter, runs one NUC and opens it again, in that order.
        assertTrue(close >= 0 && close < nuc && nuc < open);
        assertEquals(1, camera.nucCount());
        assertFalse(camera.isShutterClosed());

        // A focal-plane drift makes the shutter close and open again (two more 0A 03 commands)
        // without another NUC.
        camera.setFpaDrift(0.02f);
        assertTrue(await(() -> camera.count(0x0A, 0x03) >= 4));
        assertEquals(1, camera.nucCount());
    }

    @Test
    public void hotSceneSwitchesToTheHighRangeAndBack() throws Exception {
        // A 200 degree spot is above the switch threshold, so the session moves to range 1.
        camera.setSpot(200f);
        camera.setDrift(0f);
        MainActivity main = start();
        assertTrue(await(() -> camera.measureRange() == 1));
        GuideCore core = core(main);
        assertEquals(1, core.getMeasureMode());
        byte[] last = null;
        // Keeps the last 0A 09 command. Its last three bytes must be what guideCoreGetRes,
        // guideCoreGetInt and guideCoreGetGain return for mode 1.
        for (byte[] command : camera.commands()) {
            if ((command[0] & 0xff) == 0x0A && command[1] == 0x09) {
                last = command;
            }
        }
        assertArrayEquals(new byte[] {0x0A, 0x09, 0x01, 0x00, core.sdk.guideCoreGetRes(1),
                core.sdk.guideCoreGetInt(1), core.sdk.guideCoreGetGain(1)}, last);
        // While the range switches, the tip shows the calibrating string followed by two dots.
        assertEquals(AppUtils.getString(0, StringKey.com_calibration_ing) + "..",
                main.messageView.tipText.getText().toString());

        // At 40 the scene is below the return threshold, so the range goes back to 0.
        camera.setSpot(40f);
        assertTrue(await(() -> camera.measureRange() == 0));
        assertEquals(0, core.getMeasureMode());
    }

    @Test
    public void unplugReleasesTheSessionAndShowsTheGuide() throws Exception {
        MainActivity main = start();
        assertTrue(await(() -> camera.framesSent() > 0 && main.thermalView.guideView != null
                && !AppUtils.isAttached(main.thermalView.guideView.view)));
        MeasureController session = main.usbController;

        // Unplugging must undo the session: the guide view returns, the preview stops, the
        // controller's core and channel are cleared, and the loading view is removed.
        CameraPlug.unplug(context);
        assertTrue(await(() -> AppUtils.isAttached(main.thermalView.guideView.view)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onDisconnect_"));
        assertFalse(MainActivity.isPreviewRunning(main));
        assertNull(session.guideCore);
        assertNull(session.usbChannel);
        assertFalse(AppUtils.isAttached(main.loadingView.view));
    }

    @Test
    public void aCameraNeverReadyIsReportedAndNotStarted() throws Exception {
        // A module that never reports ready gets a warning dialog and a toast. The session then
        // stops before any frame request (0x81), leaves mode 0, builds no core and keeps the
        // version name empty.
        camera.setNeverReady(true);
        MainActivity main = start();
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("初始化失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未初始化"));
        assertEquals(0, camera.count(0x81, 0));
        assertEquals(0, camera.mode());
        assertNull(core(main));
        assertEquals("", MyApp.instance.getConfig().mModelInfoBean.mVersionName);
    }
}
