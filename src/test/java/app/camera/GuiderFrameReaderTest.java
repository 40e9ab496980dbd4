package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import camera.usb.control.CameraController;

import host.usb.CameraPlug;
import host.usb.ThermalCameraStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuiderFrameReaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void unplug() {
        CameraPlug.unplug(context);
    }

    @Test
    public void onlyValidFramesInARowLongAfterTheNucAreStable() {
        ThermalCameraStandIn camera = new ThermalCameraStandIn();
        camera.setFocalPlane(31.5f);
        CameraController controller = new CameraController();
        controller.connect(context, null, CameraPlug.plugIn(context, camera));
        assertTrue(controller.setUploadStatus(2));
        GuiderFrameReader reader = new GuiderFrameReader(context, controller);
        assertTrue(reader.connect());
        assertEquals(1, camera.nucCount());

        assertEquals(25600, reader.readFrame().length);
        reader.readFrame();
        assertEquals(0, reader.status);
        assertEquals(31.5f, reader.focalPlaneTemp, 0.001f);
        assertFalse(reader.isFrameStable());
        // Moving lastFrameTime back by 3001 ms takes the place of waiting past the 3000 ms limit.
        reader.lastFrameTime -= 3001;
        assertTrue(reader.isFrameStable());

        controller.shutterNow(1);
        reader.readFrame();
        assertEquals(1, reader.status);
        assertFalse(reader.isFrameStable());
        controller.shutterNow(0);
        camera.makeUnstable(1);
        reader.readFrame();
        assertEquals(2, reader.status);
        reader.readFrame();
        assertFalse(reader.isFrameStable());
        reader.readFrame();
        assertTrue(reader.isFrameStable());
        controller.release(context);
    }
}
