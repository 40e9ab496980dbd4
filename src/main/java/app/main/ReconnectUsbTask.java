/*
 * Connects a USB device for the main activity. If the launching intent reports a newly attached
 * device with a known product name, that device is stored as lastUsbDevice and connected. When the
 * intent carries no device, the task falls back to connectLastDevice. Any exception is logged.
 */
package app.main;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.mitezo.uti120_mob.MainActivity;

public class ReconnectUsbTask implements Runnable {
    public final MainActivity activity;

    public ReconnectUsbTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Intent intent = activity.getIntent();
            UsbDevice mUsbDevice = null;
            String action = intent.getAction();
            if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mUsbDevice = intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE);
                // An attached device with an unknown product name is not connected, and since
                // mUsbDevice is then non-null, no reconnect is tried either.
                if (mUsbDevice != null && MainActivity.isKnownDevice(activity, mUsbDevice.getProductName())) {
                    activity.lastUsbDevice = mUsbDevice;
                    activity.connectDevice(activity.lastUsbDevice);
                    Log.d(MainActivity.TAG, MainActivity.TAG + ">>>>>>>>>>>>find new device:" + activity.lastUsbDevice.getDeviceName());
                } else {
                    Log.d(MainActivity.TAG, MainActivity.TAG + ">>>>>>>>>>>>>>>>>device Null");
                }
            }
            // 没有新接入的设备时尝试重连
            if (mUsbDevice == null) {
                Log.d(MainActivity.TAG, MainActivity.TAG + ">>>>>>>>>>>>>>>>>tryReconnectDevice");
                activity.connectLastDevice();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
