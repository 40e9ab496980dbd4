/*
 * Shares the played video's file when its tab is selected, the same way the browser's share tab
 * does. One path is put in a list and passed to AppUtils.shareFiles with an empty string and null.
 */
package app.tabbar;

import android.text.TextUtils;

import com.mitezo.uti120_mob.folder.VideoPlayActy;
import app.util.AppUtils;
import app.widget.movable.Tab;

import java.util.ArrayList;
import java.util.List;

public class VideoShareAction implements Tab.TabListener {
    public final VideoPlayActy videoActivity;

    public VideoShareAction(VideoPlayActy videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onSelected() {
        try {
            // No file object or an empty path means no share. Exceptions are printed and not
            // rethrown, and deselecting the tab does nothing.
            if (videoActivity.fileObj != null && !TextUtils.isEmpty(videoActivity.fileObj.fullPath)) {
                List<String> paths = new ArrayList<>();
                paths.add(videoActivity.fileObj.fullPath);
                AppUtils.shareFiles(videoActivity.self, "", null, paths);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeselected() {
    }
}
