package host.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the USB transport between the phone and the camera: replaces Robolectric's
 * ShadowUsbDeviceConnection (registered in robolectric.properties) and routes the bulk transfers of
 * a connection to the {@link ThermalCameraStandIn} attached to its UsbDevice, by endpoint direction.
 * {@code requestWait} hands back the UsbRequest that the calling thread had answered through
 * {@link ShadowStandInUsbRequest}. Connections of devices without a stand-in behave as the stock
 * shadow does.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowStandInUsbDeviceConnection extends ShadowUsbDeviceConnection {
    private static final Map<String, ThermalCameraStandIn> STAND_INS = new ConcurrentHashMap<>();

    @RealObject
    private UsbDeviceConnection realConnection;

    private ThermalCameraStandIn bound;
    private final Map<Thread, UsbRequest> answered = new ConcurrentHashMap<>();

    public static void attach(UsbDevice device, ThermalCameraStandIn standIn) {
        STAND_INS.put(device.getDeviceName(), standIn);
    }

    public static void detach(UsbDevice device) {
        STAND_INS.remove(device.getDeviceName());
    }

    /** After each test: nothing stays plugged in. */
    @Resetter
    public static void reset() {
        STAND_INS.clear();
        CameraPlug.forget();
    }

    /** The stand-in this connection reaches: the one plugged in when it was first used. After an
     * unplug it stays bound to that (now dead) stand-in, as a real connection stays on its device. */
    synchronized ThermalCameraStandIn standIn() {
        if (bound == null) {
            UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
            bound = device == null ? null : STAND_INS.get(device.getDeviceName());
        }
        return bound;
    }

    void answered(UsbRequest request) {
        answered.put(Thread.currentThread(), request);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        ThermalCameraStandIn standIn = standIn();
        if (standIn == null) {
            return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
        }
        if (buffer == null ? length != 0 : offset < 0 || length < 0 || offset + length > buffer.length) {
            throw new IllegalArgumentException("Buffer start or length out of bounds.");
        }
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                ? standIn.onHostRead(endpoint, buffer, offset, length, timeout)
                : standIn.onHostWrite(endpoint, buffer, offset, length);
    }

    @Implementation
    @Override
    protected UsbRequest requestWait() {
        if (standIn() == null) {
            return super.requestWait();
        }
        // Returns null at once when the calling thread has no answered request, unlike Android,
        // whose requestWait() blocks until some request on the connection completes; here a
        // request also goes back only to the thread that queued it.
        return answered.remove(Thread.currentThread());
    }

    @Implementation
    @Override
    protected UsbRequest requestWait(long timeout) throws TimeoutException {
        if (standIn() == null) {
            return super.requestWait(timeout);
        }
        UsbRequest request = answered.remove(Thread.currentThread());
        if (request == null) {
            // Thrown at once, without waiting out the timeout as Android's requestWait(long) does.
            throw new TimeoutException();
        }
        return request;
    }
}
