package host.usb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.lang.reflect.Proxy;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the cable and the phone's USB host: builds the camera's UsbDevice with the
 * interfaces and endpoints that camera.usb.control.UsbDeviceBase expects (interface 0: bulk OUT then
 * bulk IN; interface 1: command OUT then reply IN), lists it in the UsbManager with permission and
 * sends the attach broadcast, and takes it away again with the detach broadcast.
 */
public final class CameraPlug {
    public static final String DEVICE_NAME = "/dev/bus/usb/001/002";
    public static final int VENDOR_ID = 0xF055;
    public static final int PRODUCT_ID = 0x0120;

    private static UsbDevice device;
    private static ThermalCameraStandIn camera;

    private CameraPlug() {
    }

    /** Plugs in a new stand-in camera with the default scene. */
    public static ThermalCameraStandIn plugIn(Context context) {
        ThermalCameraStandIn standIn = new ThermalCameraStandIn();
        plugIn(context, standIn);
        return standIn;
    }

    public static UsbDevice plugIn(Context context, ThermalCameraStandIn standIn) {
        device = buildDevice();
        camera = standIn;
        standIn.setPlugged(true);
        ShadowStandInUsbDeviceConnection.attach(device, standIn);
        // Lists the device with permission already granted, so hasPermission answers true without
        // any requestPermission call, unlike Android, where the user or the app's attach filter
        // must grant access first.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** The intent Android starts the app's USB-attach activity with. */
    public static Intent attachIntent(Context context) {
        return new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .setPackage(context.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device);
    }

    public static void unplug(Context context) {
        if (device == null) {
            return;
        }
        camera.setPlugged(false);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        ShadowStandInUsbDeviceConnection.detach(device);
        device = null;
        camera = null;
    }

    static void forget() {
        device = null;
        camera = null;
    }

    public static UsbDevice device() {
        return device;
    }

    public static ThermalCameraStandIn camera() {
        return camera;
    }

    public static UsbDevice buildDevice() {
        UsbInterface stream = usbInterface(0, UsbConstants.USB_CLASS_VENDOR_SPEC,
                endpoint(ThermalCameraStandIn.EP_BULK_OUT, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                endpoint(ThermalCameraStandIn.EP_BULK_IN, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0));
        UsbInterface control = usbInterface(1, UsbConstants.USB_CLASS_VENDOR_SPEC,
                endpoint(ThermalCameraStandIn.EP_CMD_OUT, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                endpoint(ThermalCameraStandIn.EP_REPLY_IN, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1));
        UsbConfiguration config = ReflectionHelpers.callConstructor(UsbConfiguration.class,
                ClassParameter.from(int.class, 1),
                ClassParameter.from(String.class, "default"),
                ClassParameter.from(int.class, 0x80),
                ClassParameter.from(int.class, 250));
        ReflectionHelpers.callInstanceMethod(config, "setInterfaces",
                ClassParameter.from(Parcelable[].class, new Parcelable[] {stream, control}));
        // UsbDevice wants a (hidden) IUsbSerialReader for getSerialNumber(): a Proxy answers it.
        Class<?> readerClass = ReflectionHelpers.loadClass(UsbDevice.class.getClassLoader(),
                "android.hardware.usb.IUsbSerialReader");
        // The serial reader answers only getSerial, always with "0001", and gives null to every
        // other call, whereas a real device's serial number comes from its USB descriptor.
        Object serialReader = Proxy.newProxyInstance(readerClass.getClassLoader(), new Class<?>[] {readerClass},
                (proxy, method, args) -> method.getName().equals("getSerial") ? "0001" : null);
        @SuppressWarnings("unchecked")
        Class<Object> readerType = (Class<Object>) readerClass;
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, DEVICE_NAME),
                ClassParameter.from(int.class, VENDOR_ID),
                ClassParameter.from(int.class, PRODUCT_ID),
                ClassParameter.from(int.class, UsbConstants.USB_CLASS_PER_INTERFACE),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "stand-in"),
                ClassParameter.from(String.class, "Thermal"),
                ClassParameter.from(String.class, "1.00"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[] {config}),
                ClassParameter.from(readerType, serialReader),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }

    private static UsbEndpoint endpoint(int address, int type, int maxPacket, int interval) {
        return ReflectionHelpers.callConstructor(UsbEndpoint.class,
                ClassParameter.from(int.class, address),
                ClassParameter.from(int.class, type),
                ClassParameter.from(int.class, maxPacket),
                ClassParameter.from(int.class, interval));
    }

    private static UsbInterface usbInterface(int id, int usbClass, UsbEndpoint... endpoints) {
        UsbInterface intf = ReflectionHelpers.callConstructor(UsbInterface.class,
                ClassParameter.from(int.class, id),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "interface " + id),
                ClassParameter.from(int.class, usbClass),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0));
        ReflectionHelpers.callInstanceMethod(intf, "setEndpoints",
                ClassParameter.from(Parcelable[].class, (Parcelable[]) endpoints));
        return intf;
    }
}
