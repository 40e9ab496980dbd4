/*
 * Tab listener that shows the thumbnail view while selected and hides it again when deselected.
 */
package app.tabbar;

import com.mitezo.uti120_mob.beans.BmpInfo;
import com.mitezo.uti120_mob.folder.FileBrowserActy;
import app.util.AppUtils;
import app.util.key.StringKey;
import app.widget.movable.Tab;

public class BrowserPreviewAction implements Tab.TabListener {
    public final FileBrowserActy activity;

    public BrowserPreviewAction(FileBrowserActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        // Without visible-image pixels there is nothing to show, so only a toast appears and
        // neither view changes.
        BmpInfo visible = activity.bmpExtInfo.bmp_vissible;
        if (visible == null || visible.pixes_rgb == null) {
            AppUtils.showToast(activity.self, AppUtils.getString(2, StringKey.photo_tips_noVisible));
            return;
        }
        // The overlay is hidden first and the thumbnail shown second; both calls pass null as the
        // second argument.
        activity.setOverlayImage(false, null);
        activity.setThumbImage(true, null);
    }

    @Override
    public void onDeselected() {
        FileBrowserActy.showThumbImage(activity, false, null);
    }
}
