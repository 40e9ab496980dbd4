/*
 * Deletes the file open in the video player once the user confirms in a dialog, then closes the
 * player. The dialog text is written into the code rather than looked up by StringKey. On
 * confirmation a background thread deletes the file at activity.fileObj.fullPath and posts the
 * close back through a view.
 */
package app.tabbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.serenegiant.usb.common.FileUtil;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.folder.VideoPlayActy;

import java.io.File;

import app.widget.movable.Tab;

public class VideoDeleteAction implements Tab.TabListener {

    public final VideoPlayActy activity;

    public VideoDeleteAction(VideoPlayActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {

        // The dialog is built on activity.self; cancelling only closes it and leaves the file in
        // place.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.self);
        builder.setTitle("温馨提示:");
        builder.setMessage("确定删除当前文件？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The thread deletes the file before finish is posted.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.delFile(new File(activity.fileObj.fullPath));
                        // finish is posted through the header view so that it runs on the UI
                        // thread. RESULT_OK makes the list reload without the deleted file.
                        activity.findViewById(R.id.header).post(new Runnable() {
                            @Override
                            public void run() {
                                // setResult runs before finish so that the result goes out with
                                // the closing activity; FileListAdapter starts this player with
                                // the file type as the request code.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        });
                    }
                }).start();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    @Override
    public void onDeselected() {

    }
}
