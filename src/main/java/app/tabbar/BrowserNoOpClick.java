/*
 * Click listener that ignores every click; the activity passed to the constructor is not kept.
 */
package app.tabbar;

import android.view.View;

import com.mitezo.uti120_mob.folder.FileBrowserActy;

public class BrowserNoOpClick implements View.OnClickListener {
    public BrowserNoOpClick(FileBrowserActy activity) {
    }

    @Override
    public void onClick(View view) {
    }
}
