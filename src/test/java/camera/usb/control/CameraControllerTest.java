/*
 * Checks the command protocol between the controller and a ThermalCameraStandIn plugged in through
 * CameraPlug. Each test connects before it runs and releases and unplugs after it. The tests cover
 * how replies are matched to requests, big-endian reads, a read error after unplugging, and
 * firmware sent in 4096-byte blocks.
 */
package camera.usb.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.camera.DeviceInitTask;
import app.camera.FirmwareUpdater;
import app.usb.command.CommandFrame;
import app.usb.util.ByteUtils;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.ConfigBean;

import host.sdk.SensorFormat;
import host.usb.CameraPlug;
import host.usb.ThermalCameraStandIn;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The command protocol as the controller speaks it with the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ThermalCameraStandIn camera = new ThermalCameraStandIn();
    private final CameraController controller = new CameraController();

    @Before
    public void plugIn() {
        controller.connect(context, null, CameraPlug.plugIn(context, camera));
    }

    /**
     * Releases the controller before unplugging, so the release still runs against a plugged-in
     * camera; the calibration test has already unplugged, so this unplug runs a second time there.
     */
    @After
    public void unplug() {
        controller.release(context);
        CameraPlug.unplug(context);
    }

    @Test
    public void aWriteSucceedsOnlyWhenTheReplyEchoesItsHeader() {
        CommandFrame request = new CommandFrame();
        request.order[0] = 0x0a;
        request.subcommand[0] = 0x09;
        request.flag[0] = 1;
        request.load = new byte[4];
        // A reply matches when its first three bytes repeat the request's order, subcommand and
        // flag; a different second or third byte, a reply shorter than three bytes, or null is a
        // failure.
        assertTrue(CameraController.checkResponse(request, new byte[] {0x0a, 0x09, 0x01, 0x00}));
        assertFalse(CameraController.checkResponse(request, new byte[] {0x0a, 0x09, (byte) 0xEE}));
        assertFalse(CameraController.checkResponse(request, new byte[] {0x0a, 0x03, 0x01}));
        assertFalse(CameraController.checkResponse(request, new byte[] {0x0a, 0x09}));
        assertFalse(CameraController.checkResponse(request, null));

        // Over the live connection the write is accepted and the camera records range 1 from this
        // load.
        assertTrue(controller.setMeasureRange(new byte[] {0, 0x01, 0x08, 0x03}));
        assertEquals(1, camera.measureRange());
        // a package checksum without an upload running is refused by the device
        assertFalse(controller.setRegisterCommon(9, 2, 2, new byte[8]));
    }

    @Test
    public void readsTakeTheBigEndianValueAfterTheCount() {
        camera.setVersion(3, 1, 4, 15);
        camera.setCoefficient(0x31, 12345);
        camera.setCoefficient(0x38, -20000);
        assertEquals("V1.4.15.b3", new DeviceInitTask(controller, null).readVersion());
        assertEquals("1.4.15.3", new FirmwareUpdater(context, controller).readModelVersion());
        assertEquals(SensorFormat.PKG_BYTES, ByteUtils.bytesToInt(controller.getPkgLength(0x0C)));
        assertEquals(1, ByteUtils.bytesToInt(controller.getRunStatus()));

        // Coefficients are scaled by 10000: coefficient 0x31 holding 12345 gives coefficient_1 a k
        // of 1.2345 with b left at 0, and 0x38 holding -20000 gives coefficient_4 a b of -2 with k
        // at 1.
        assertTrue(DeviceInitTask.loadCoefficients(controller));
        ConfigBean config = MyApp.instance.getConfig();
        assertEquals(1.2345f, config.coefficient_1.coe_k, 1e-6);
        assertEquals(0f, config.coefficient_1.coe_b, 1e-6);
        assertEquals(1f, config.coefficient_4.coe_k, 1e-6);
        assertEquals(-2f, config.coefficient_4.coe_b, 1e-6);
    }

    @Test
    public void aFailedCalibrationTableReadIsAnErrorNotAnEmptyTable() {
        // Ten beans load while the camera is plugged in; after it is unplugged the same call must
        // throw instead of returning an empty list.
        assertEquals(10, DeviceInitTask.loadCalibrationBeans(controller).size());
        CameraPlug.unplug(context);
        // init's retry loop and its failure report rest on the read error reaching it
        assertThrows(RuntimeException.class, () -> DeviceInitTask.loadCalibrationBeans(controller));
    }

    @Test
    public void firmwareOfWholeBlocksArrivesComplete() {
        // Two whole 4096-byte blocks: the camera counts two of them and reassembles the exact
        // bytes, and random content makes any misplaced byte show.
        byte[] image = new byte[2 * 4096];
        new Random(1).nextBytes(image);
        assertTrue(controller.sendCommand(image));
        assertArrayEquals(image, camera.firmwareImage());
        assertEquals(2, camera.firmwareBlocks());
    }

    @Test
    public void aRefusedFirmwareBlockFailsTheUpdate() {
        camera.refuseFirmwareBlock(1);
        // 10000 is not a multiple of 4096, so the last block is short; once block 1 is refused,
        // the send returns false and the camera holds no image at all.
        byte[] image = new byte[10000];
        new Random(2).nextBytes(image);
        assertFalse(controller.sendCommand(image));
        assertNull(camera.firmwareImage());
    }
}
