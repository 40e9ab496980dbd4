/*
 * Contract for giving back USB resources, given a Context.
 */
package camera.usb.control;

import android.content.Context;

/**
 * A USB device that can give back its connections.
 */
public interface UsbLifecycle {
    void release(Context context);
}
