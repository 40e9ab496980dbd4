/*
 * Deletes the file shown in the browser activity once the user confirms in a dialog, then closes
 * the activity with its result. The delete runs on a new thread, and the close is posted back
 * through the image view so it runs on that view's UI queue. Choosing no only dismisses the
 * dialog.
 */
package app.tabbar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.serenegiant.usb.common.FileUtil;
import com.mitezo.uti120_mob.folder.FileBrowserActy;
import app.util.AppUtils;
import app.util.key.StringKey;
import app.widget.movable.Tab;

import java.io.File;

public class BrowserDeleteAction implements Tab.TabListener {
    public final FileBrowserActy activity;

    public BrowserDeleteAction(FileBrowserActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("");
        builder.setMessage(AppUtils.getString(2, StringKey.photo_dialog_deleteTips));
        builder.setPositiveButton(AppUtils.getString(2, StringKey.photo_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // File deletion is kept off the UI thread, and the path is read from
                // activity.fileObj when the thread runs, not when the dialog opened.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.delFile(new File(activity.fileObj.fullPath));
                        // closeWithResult is posted only after delFile returns, so the close
                        // always follows the delete call.
                        activity.imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                FileBrowserActy.closeWithResult(activity);
                            }
                        });
                    }
                }).start();

            }
        });
        builder.setNegativeButton(AppUtils.getString(2, StringKey.photo_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public void onDeselected() {
    }
}
