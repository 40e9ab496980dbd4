/*
 * Shares the browser's current file when its tab is selected. It passes a one-element path list to
 * AppUtils.shareFiles, with an empty string and null as the other arguments.
 */
package app.tabbar;

import android.text.TextUtils;

import com.mitezo.uti120_mob.folder.FileBrowserActy;
import app.util.AppUtils;
import app.widget.movable.Tab;

import java.util.ArrayList;
import java.util.List;

public class BrowserShareAction implements Tab.TabListener {
    public final FileBrowserActy activity;

    public BrowserShareAction(FileBrowserActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        try {
            // A missing file object or an empty path does nothing, and any exception thrown while
            // sharing is printed and swallowed here.
            if (activity.fileObj != null && !TextUtils.isEmpty(activity.fileObj.fullPath)) {
                List<String> paths = new ArrayList<>();
                paths.add(activity.fileObj.fullPath);
                AppUtils.shareFiles(activity.self, "", null, paths);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeselected() {
    }
}
