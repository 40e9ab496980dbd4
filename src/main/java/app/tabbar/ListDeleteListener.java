/*
 * Deletes the files checked in the list adapter once the user confirms in a dialog. With nothing
 * selected it returns without building a dialog. On confirmation a background thread removes each
 * file through FileUtil.delFile and then calls FileListActy.refreshList.
 */
package app.tabbar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.serenegiant.usb.common.FileUtil;
import com.mitezo.uti120_mob.beans.FileObj;
import com.mitezo.uti120_mob.folder.FileListActy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.key.StringKey;
import app.widget.movable.Tab;

public class ListDeleteListener implements Tab.TabListener {

    public final FileListActy activity;

    public ListDeleteListener(FileListActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        List<FileObj> files = activity.adapter.selectedFiles;
        if (files == null || files.size() == 0) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // All dialog text comes from AppUtils.getString; the title is looked up with 0 as the
        // first argument and the other strings with 2.
        builder.setTitle(AppUtils.getString(0, StringKey.com_dialog_Title));
        builder.setMessage(AppUtils.getString(2, StringKey.photo_dialog_deleteTips));
        builder.setPositiveButton(AppUtils.getString(2, StringKey.photo_dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        // Copied at confirm time rather than reusing the list checked before
                        // the dialog opened, so taps during the delete don't change it.
                        final List<FileObj> files = new ArrayList<>(activity.adapter.selectedFiles);
                        // The thread deletes every file before refreshList is called.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (FileObj fileObj : files) {
                                    // Each FileObj becomes a File built from its fullPath, in the
                                    // order the files were selected.
                                    FileUtil.delFile(new File(fileObj.fullPath));
                                }
                                // refreshList runs on this background thread, once after the whole
                                // loop rather than after each file.
                                FileListActy.refreshList(activity);
                            }
                        }).start();

                    }
                });
        // Cancelling only closes the dialog; the files and the selection stay as they were.
        builder.setNegativeButton(AppUtils.getString(2, StringKey.photo_dialog_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                    }
                });
        builder.create().show();
    }

    @Override
    public void onDeselected() {

    }
}
