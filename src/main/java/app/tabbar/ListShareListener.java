/*
 * Shares the files checked in the list adapter through AppUtils.shareFiles. Null entries and
 * entries with an empty fullPath are skipped, and if none remain no share starts. Any exception is
 * caught and printed, so a failed share never reaches the tab.
 */
package app.tabbar;

import android.text.TextUtils;

import com.mitezo.uti120_mob.beans.FileObj;
import com.mitezo.uti120_mob.folder.FileListActy;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.widget.movable.Tab;

public class ListShareListener implements Tab.TabListener {

    public final FileListActy activity;

    public ListShareListener(FileListActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        try {
            List<FileObj> files = activity.adapter.selectedFiles;
            if (files == null || files.size() == 0) return;

            // Only paths are passed on, one per valid file, in selection order.
            List<String> filePaths = new ArrayList<>();
            for (FileObj fileObj : files) {
                if (fileObj == null || TextUtils.isEmpty(fileObj.fullPath)) continue;
                filePaths.add(fileObj.fullPath);
            }
            // Both counts go to shareFiles with the same empty text and null argument; it sends one
            // path with ACTION_SEND and several with ACTION_SEND_MULTIPLE.
            if (filePaths.size() == 1) {
                AppUtils.shareFiles(activity.self, "", null, filePaths);
            } else if (filePaths.size() > 1) {
                AppUtils.shareFiles(activity.self, "", null, filePaths);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeselected() {

    }
}
