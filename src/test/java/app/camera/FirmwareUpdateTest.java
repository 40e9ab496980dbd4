package app.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.util.AppUtils;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MainScreen;

import host.usb.ThermalCameraStandIn;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The firmware check at connect (MainActivity started by the USB-attach intent), with the stand-in
 * firmware of stubs/host/assets/firmware: version 2.0.5.1, an image of two whole 4096-byte blocks.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    private static final String DONE = "更新完成。需重启模组。";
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
        boolean met = MainScreen.waitFor(condition, 30000);
        // time enough for an init thread, were one started, to reach the camera
        Thread.sleep(500);
        // The main looper is then idled by 500 ms so that posted work, such as starting init, runs
        // before the assertions look for it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return met;
    }

    /**
     * Returns false while no toast has appeared.
     */
    private static boolean toastSays(String text) {
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && toast.contains(text);
    }

    /** Init never began: no calibration package read, no imaging mode, no frame asked for. */
    private void assertNotInitialised(MainActivity main) {
        // All counts are zero, so a stray command from a late init thread, given time by await's
        // extra wait, would fail the check.
        assertEquals(0, camera.count(0x05, 0x0C));
        assertEquals(0, camera.count(0x81, 0));
        assertFalse(camera.commandsHex().contains("04 F0 01 00 00 00 02"));
        assertNull(main.usbController.guideCore);
    }

    @Test
    public void aNewerFirmwareIsSentWholeAndTheModuleMustBeReplugged() throws Exception {
        camera.setVersion(0, 2, 0, 5);
        MainActivity main = start();
        assertTrue(await(() -> toastSays(DONE)));

        byte[] asset;
        try (InputStream in = context.getAssets().open("firmware/test_image.bin")) {
            asset = in.readAllBytes();
        }
        // The image is made of whole 4096-byte blocks: two blocks make 8192 bytes and two block
        // transfers.
        assertEquals(0, asset.length % 4096);
        assertArrayEquals(asset, camera.firmwareImage());
        assertEquals(asset.length / 4096, camera.firmwareBlocks());
        // After a successful update the module must be replugged, so init does not start.
        assertNotInitialised(main);
    }

    @Test
    public void aFirmwareNotNewerSendsNothingAndInitRunsAtOnce() throws Exception {
        MainActivity main = start();
        assertTrue(await(() -> camera.framesSent() > 0 && !AppUtils.isAttached(main.loadingView.view)));

        assertEquals(0, camera.count(0x08, 0x00));
        assertNull(camera.firmwareImage());
        List<String> sent = camera.commandsHex();
        // the firmware check reads the status and the version; init's own status poll follows
        assertTrue(sent.get(1).startsWith("05 03"));
        assertTrue(sent.get(2).startsWith("05 F2"));
        assertFalse(sent.contains("04 F0 01 00 00 00 01"));
        assertEquals(2, camera.mode());
    }

    @Test
    public void aRefusedBlockIsReportedAndTheCameraNotInitialised() throws Exception {
        camera.setVersion(0, 2, 0, 5);
        camera.refuseFirmwareBlock(1);
        MainActivity main = start();
        assertTrue(await(() -> toastSays("更新失败")));

        assertFalse(toastSays(DONE));
        assertNull(camera.firmwareImage());
        assertNotInitialised(main);
    }
}
