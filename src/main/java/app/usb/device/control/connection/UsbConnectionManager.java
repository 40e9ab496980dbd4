/*
 * Bridges USB system broadcasts to one UsbStateListener. start registers a receiver for attach and
 * detach events, and the receiver hands each device to onAttached or onDisconnect. connect asks
 * the user for access to a device not yet permitted. unregister undoes start, while destroy only
 * drops the listener, so a receiver that is still registered then ignores everything.
 */
package app.usb.device.control.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

/**
 * Listens for USB attach and detach broadcasts and tells its UsbStateListener; asks for the USB
 * permission of a device that lacks it.
 */
public class UsbConnectionManager {
    public static final String ACTION_USB_PERMISSION = "app.usb.device.control.connection.USB_PERMISSION";

    public Context context;
    public UsbStateListener listener;
    /**
     * Guards against registering or unregistering the receiver twice.
     */
    public boolean registered;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Read once into a local, so the check and the calls below use the same listener even
            // if destroy clears the field meanwhile.
            UsbStateListener stateListener = listener;
            if (device == null || stateListener == null) {
                return;
            }
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                stateListener.onAttached(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                stateListener.onDisconnect(device, new DetachEvent());
            }
        }
    };

    public UsbConnectionManager(Context context, UsbStateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it;
        // system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        registered = true;
    }

    /**
     * Asks the user for the permission when the device has none yet.
     */
    public void connect(UsbDevice device) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (device == null || manager.hasPermission(device)) {
            return;
        }
        Log.i("UsbConnectionManager", "requestPermission " + device.getDeviceName());
        // setPackage keeps the answer broadcast inside this app.
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
        // The mutable flag lets the system add the device and the grant result to the broadcast it
        // sends back.
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    public void unregister() {
        if (registered) {
            // Cleared first, so that start can register again later.
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Handed to onDisconnect with each detach.
     */
    public static class DetachEvent {
    }
}
