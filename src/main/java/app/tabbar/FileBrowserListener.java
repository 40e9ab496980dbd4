/*
 * Relays browser view events to the file browser activity: a point change moves the overlay by
 * passing y before x to setOverlayMargins, and the end of a move refreshes its rateBar.
 */
package app.tabbar;

import com.mitezo.uti120_mob.folder.FileBrowserActy;

import app.util.AppUtils;
import app.thermal.core.view.listener.BrowserListener;

public class FileBrowserListener implements BrowserListener {

    public final FileBrowserActy activity;

    public FileBrowserListener(FileBrowserActy activity) {
        this.activity = activity;
    }

    @Override
    public void pointChanged(int x, int y) {
        activity.setOverlayMargins(y, x);
    }

    @Override
    public void moveEnd() {
        AppUtils.refreshView(activity.rateBar);
    }
}
