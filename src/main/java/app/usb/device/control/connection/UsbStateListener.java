/*
 * Callback pair for USB plug-in and removal, each given the affected device.
 */
package app.usb.device.control.connection;

import android.hardware.usb.UsbDevice;

/**
 * Told by UsbConnectionManager when a USB device is plugged in or pulled out.
 */
public interface UsbStateListener {
    void onAttached(UsbDevice device);

    void onDisconnect(UsbDevice device, UsbConnectionManager.DetachEvent detachEvent);
}
