/*
 * Wraps a context and a message in a Runnable that shows the message as a short Android toast when
 * run, so showing it can be put off.
 */
package app.imaging;

import android.content.Context;
import android.widget.Toast;

public final class ShortToast implements Runnable {
    public final Context context;
    public final String message;

    public ShortToast(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
