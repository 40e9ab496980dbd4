package host.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbRequest;

/**
 * Stands in for the asynchronous USB request on the camera's reply endpoint: replaces Robolectric's
 * ShadowUsbRequest (registered in robolectric.properties). For a connection to a
 * {@link ThermalCameraStandIn}, {@code queue} puts the reply to the calling thread's last command
 * into the buffer (its position moves past the reply, as on a device) and marks the request done for
 * {@code requestWait}. Other connections get the stock behaviour.
 */
@Implements(UsbRequest.class)
public class ShadowStandInUsbRequest extends ShadowUsbRequest {
    @RealObject
    private UsbRequest realRequest;

    private UsbDeviceConnection connection;
    private boolean standInMode;

    @Implementation
    @Override
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.connection = connection;
        standInMode = standInOf(connection) != null;
        return standInMode || super.initialize(connection, endpoint);
    }

    @Implementation
    @Override
    protected void close() {
        if (!standInMode) {
            super.close();
        }
        connection = null;
    }

    @Implementation
    @Override
    protected boolean queue(ByteBuffer buffer) {
        if (!standInMode) {
            return super.queue(buffer);
        }
        ThermalCameraStandIn standIn = standInOf(connection);
        // Fails when no reply is waiting, unlike Android, where queue succeeds and the request
        // completes later; here the buffer is filled during queue itself rather than when the
        // request completes.
        if (standIn == null || !standIn.onRequestQueued(buffer)) {
            return false;
        }
        ((ShadowStandInUsbDeviceConnection) Shadow.extract(connection)).answered(realRequest);
        return true;
    }

    @Implementation
    @Override
    protected boolean queue(ByteBuffer buffer, int length) {
        if (!standInMode) {
            return super.queue(buffer, length);
        }
        ByteBuffer window = buffer.duplicate();
        window.limit(Math.min(buffer.limit(), buffer.position() + length));
        boolean done = queue(window);
        buffer.position(window.position());
        return done;
    }

    private static ThermalCameraStandIn standInOf(UsbDeviceConnection connection) {
        return connection == null ? null
                : ((ShadowStandInUsbDeviceConnection) Shadow.extract(connection)).standIn();
    }
}
