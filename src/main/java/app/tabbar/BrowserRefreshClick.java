/*
 * Click listener that closes the browser activity through closeWithResult, the same call the
 * delete action makes after deleting.
 */
package app.tabbar;

import android.view.View;

import com.mitezo.uti120_mob.folder.FileBrowserActy;

public class BrowserRefreshClick implements View.OnClickListener {
    public final FileBrowserActy activity;

    public BrowserRefreshClick(FileBrowserActy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        FileBrowserActy.closeWithResult(activity);
    }
}
