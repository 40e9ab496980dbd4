/*
 * Call-site tracing: each call logs where it was called from, but only while the debug flag is on.
 */
package app.guide.core.debug;

import android.util.Log;

import app.usb.util.DebugFlags;

/**
 * Traces the core and shutter code: each call logs the class, method and line it was called from,
 * while DebugFlags.DEBUG is on.
 */
public class DebugLog {
    public static void log() {
        if (DebugFlags.DEBUG) {
            // Index 0 of the trace is log() itself, so index 1 is the method that called it.
            StackTraceElement element = new Throwable().getStackTrace()[1];
            Log.d("DebugLog", element.getClassName() + "#" + element.getMethodName() + ":" + element.getLineNumber());
        }
    }
}
