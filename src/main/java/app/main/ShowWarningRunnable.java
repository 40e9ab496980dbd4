/*
 * Shows a modal warning dialog with the given message; it creates and shows a dialog, so it must
 * run on the UI thread.
 */
package app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mitezo.uti120_mob.MainActivity;

public class ShowWarningRunnable implements Runnable{
    public final MainActivity activity;
    public final String message;

    public ShowWarningRunnable(MainActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(activity.self);
        normalDialog.setTitle("Warming");
        // Concatenating with "" turns a null message into the text "null" rather than failing.
        normalDialog.setMessage( message+"");
        // Not cancelable, so back and outside taps do not close it; only the OK button does.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("确定(OK)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).start();


            }
        });

        normalDialog.create().show();
    }
}
