/*
 * Thread that prepares its own Looper so a Toast can be shown from it, then enters the loop, which
 * is never quit here.
 */
package app.main;

import android.os.Looper;
import android.widget.Toast;

/**
 * 崩溃时显示提示的线程。
 */
public class ToastThread extends Thread {
    public final CrashHandler handler;

    public ToastThread(CrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        Toast.makeText(handler.context, "程序开小差了呢..", Toast.LENGTH_SHORT).show();
        Looper.loop();
    }
}
