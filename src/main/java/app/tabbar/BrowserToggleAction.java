/*
 * Tab listener for the overlay view. Selecting it hides the thumbnail and shows the overlay and
 * the rate bar. Deselecting hides both the overlay and the rate bar.
 */
package app.tabbar;

import com.mitezo.uti120_mob.beans.BmpInfo;
import com.mitezo.uti120_mob.folder.FileBrowserActy;
import app.util.AppUtils;
import app.util.key.StringKey;
import app.widget.movable.Tab;

public class BrowserToggleAction implements Tab.TabListener {
    public final FileBrowserActy activity;

    public BrowserToggleAction(FileBrowserActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        // Same guard as the preview tab: with no visible pixels, a toast is shown instead and
        // neither the overlay nor the rate bar changes.
        BmpInfo visible = activity.bmpExtInfo.bmp_vissible;
        if (visible == null || visible.pixes_rgb == null) {
            AppUtils.showToast(activity.self, AppUtils.getString(2, StringKey.photo_tips_noVisible));
            return;
        }
        activity.setThumbImage(false, null);
        activity.setOverlayImage(true, null);
        FileBrowserActy.showRateBar(activity, true);
    }

    @Override
    public void onDeselected() {
        FileBrowserActy.showOverlayImage(activity, false, null);
        FileBrowserActy.showRateBar(activity, false);
    }
}
