package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.guide.core.GuideCore;
import app.imaging.PaletteLoader;
import app.shutter.ShutterController;

import camera.usb.control.CameraController;

import host.usb.CameraPlug;
import host.usb.ThermalCameraStandIn;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The measuring rules of one session, on a controller joined to the stand-in camera as
 * MainActivity.connectDevice joins it (without a screen listener).
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ThermalCameraStandIn camera = new ThermalCameraStandIn();
    private final MeasureController controller = new MeasureController();

    @Before
    public void connect() {
        controller.context = context;
        controller.usbChannel = new CameraController();
        controller.frameReader = new GuiderFrameReader(context, controller.usbChannel);
        controller.usbChannel.connect(context, null, CameraPlug.plugIn(context, camera));
    }

    @After
    public void release() {
        controller.release();
        CameraPlug.unplug(context);
    }

    @Test
    public void rangeSwitchesAbove150AndBackBelow120NotWithin5Seconds() {
        controller.initGuide();
        GuideCore core = controller.guideCore;
        // 151 is above 150, so the first call switches to range 1 and sends 0A 09 with the mode 1
        // values.
        controller.adjustMeasureRange(151f);
        assertEquals(1, core.getMeasureMode());
        assertEquals(1, camera.measureRange());
        byte[] sent = camera.commands().get(camera.commands().size() - 1);
        assertEquals("0A 09 01 00 " + hex(core.sdk.guideCoreGetRes(1)) + " " + hex(core.sdk.guideCoreGetInt(1)) + " "
                + hex(core.sdk.guideCoreGetGain(1)), hex(sent));

        int switches = camera.count(0x0A, 0x09);
        // Setting lastSetRangeTime to 0 puts the last switch far in the past, so the 5 second
        // guard does not block the next calls.
        controller.lastSetRangeTime = 0;
        // 130 lies between 120 and 150, where the range is kept, so nothing is sent.
        controller.adjustMeasureRange(130f);
        assertEquals(switches, camera.count(0x0A, 0x09));
        controller.adjustMeasureRange(119f);
        assertEquals(0, core.getMeasureMode());
        assertEquals(0, camera.measureRange());
        // 200 comes right after the switch back at 119, within 5 seconds, so nothing is sent. The
        // count grew only by that one switch, and the mode stays 0.
        controller.adjustMeasureRange(200f);
        assertEquals(switches + 1, camera.count(0x0A, 0x09));
        assertEquals(0, core.getMeasureMode());
    }

    @Test
    public void hotColdAndCentreAverageTheNeighboursAndSmoothOverFrames() {
        controller.initGuide();
        GuideCore core = controller.guideCore;
        // the reader has seen enough steady frames, the last NUC over 3 s ago
        controller.frameReader.connected = true;
        controller.frameReader.lastFrameTime = System.currentTimeMillis() - 4000;
        controller.frameReader.stableFrameCount = 2;

        // The frame is 90 columns by 120 rows, indexed y * 90 + x, and filled with 100.
        short[] y16 = new short[90 * 120];
        Arrays.fill(y16, (short) 100);
        // The hot spot is a 3x3 block of 150 around (10, 20) with 200 at its centre; the cold spot
        // is a block of 60 with 20 at (80, 100). Each expected value averages the centre with its
        // eight neighbours.
        ring(y16, 10, 20, 150);
        y16[20 * 90 + 10] = 200;
        ring(y16, 80, 100, 60);
        y16[100 * 90 + 80] = 20;
        // The first frame is passed as a copy, so changing y16 afterwards cannot alter data the
        // callback may keep.
        controller.frameCallback.onFrame(core.bitmap, y16.clone());
        float hot1 = (core.y16ToTemp((short) 200) + 8 * core.y16ToTemp((short) 150)) / 9;
        float cold = (core.y16ToTemp((short) 20) + 8 * core.y16ToTemp((short) 60)) / 9;
        assertEquals(hot1, controller.maxFilter.average, 1e-3);
        assertEquals(cold, controller.minFilter.average, 1e-3);
        // The centre of the 90 x 120 frame lies in the flat area of 100, so it reads that value's
        // temperature.
        assertEquals(core.y16ToTemp((short) 100), controller.centerFilter.average, 1e-3);

        y16[20 * 90 + 10] = 210;
        controller.frameCallback.onFrame(core.bitmap, y16);
        float hot2 = (core.y16ToTemp((short) 210) + 8 * core.y16ToTemp((short) 150)) / 9;
        // The max filter averages over frames: after two frames it is the mean of both hot
        // readings, while the cold spot has not changed.
        assertEquals((hot1 + hot2) / 2, controller.maxFilter.average, 1e-3);
        assertEquals(cold, controller.minFilter.average, 1e-3);
        assertEquals(0, camera.count(0x0A, 0x09));
    }

    @Test
    public void temperaturesAreThoseOfTheScene() throws Exception {
        camera.setBackground(20f);
        camera.setSpot(50f);
        camera.setSpotAt(59, 44);
        camera.setDrift(0f);
        assertTrue(new DeviceInitTask(controller.usbChannel, null).initDevice());
        assertTrue(controller.requestUploadStatus());
        long end = System.currentTimeMillis() + 20000;
        while (controller.maxFilter.samples.size() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(5, controller.maxFilter.samples.size());
        assertEquals(camera.sceneMax(), controller.maxFilter.average, 1.0);
        assertEquals(camera.sceneMin(), controller.minFilter.average, 1.0);
        // the centre of the portrait image is sensor pixel (59, 44)
        assertEquals(camera.sceneTemperature(59, 44), controller.centerFilter.average, 1.0);
    }

    @Test
    public void aCustomPaletteAtInitComesFromTheReader() {
        // The reader's baseIndex and the palette index passed to initCore are both 10, and the
        // core must then hold PaletteLoader.palettes[0].
        controller.frameReader.baseIndex = 10;
        controller.guideCore = new GuideCore(context);
        controller.guideCore.initCore(controller.frameReader, 10, 1f, 1);
        assertArrayEquals(PaletteLoader.palettes[0], controller.guideCore.palette);
    }

    @Test
    public void aSecondTimerConfigCancelsTheRunningTimer() {
        controller.initGuide();
        ShutterController shutters = controller.guideCore.shutterController;
        shutters.setTimerConfig(true, 60000, 60000, 25f);
        Timer first = shutters.timer;
        shutters.setTimerConfig(true, 60000, 60000, 25f);
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which shows that
        // the second config cancelled the first timer.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    /**
     * Fills the 3x3 block centred on (x, y); callers keep x and y at least 1 away from the edges.
     */
    private static void ring(short[] y16, int x, int y, int value) {
        for (int j = y - 1; j <= y + 1; j++) {
            for (int i = x - 1; i <= x + 1; i++) {
                y16[j * 90 + i] = (short) value;
            }
        }
    }

    /**
     * Formats bytes as upper-case two-digit hex joined by single spaces, like the strings from
     * commandsHex. Masking with 0xff gives values 0 to 255, so 0x0A, 0x09 and -1 give "0A 09 FF".
     */
    private static String hex(byte... bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
