/*
 * Reacts to USB attach and detach for one UsbDeviceBase. On attach it toasts the device name with
 * the current attach count, has the base's connector connect, then increments the count. On
 * disconnect it toasts and stops the base's callback.
 */
package camera.usb.control;

import android.hardware.usb.UsbDevice;
import android.widget.Toast;

import app.camera.SoftUpdateStarter;
import app.usb.device.control.connection.UsbConnectionManager;
import app.usb.device.control.connection.UsbStateListener;

public class UsbDeviceListener implements UsbStateListener {
    public final UsbDeviceBase handler;

    public UsbDeviceListener(UsbDeviceBase controller) {

        this.handler = controller;
    }

    @Override
    public void onAttached(UsbDevice device) {
        String state = "USB_DEVICE_ATTACHED_" + handler.attachCount + "_" + device.getDeviceName();
        Toast.makeText(handler.context, state, Toast.LENGTH_SHORT).show();
        handler.connector.connect(device);

        handler.attachCount++;

    }



    @Override
    public void onDisconnect(UsbDevice device, UsbConnectionManager.DetachEvent detachEvent) {
        Toast.makeText(handler.context, "onDisconnect_"+device.getDeviceName(), Toast.LENGTH_SHORT).show();
        // The callback must be a SoftUpdateStarter, or this cast throws ClassCastException.
        if (handler.callback != null) {
            ((SoftUpdateStarter) handler.callback).stop();
        }
    }


}
