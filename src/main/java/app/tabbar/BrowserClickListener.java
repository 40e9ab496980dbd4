/*
 * A click listener whose onClick does nothing; the activity passed to its constructor is not kept.
 */
package app.tabbar;

import android.view.View;

import com.mitezo.uti120_mob.folder.FileBrowserActy;

public class BrowserClickListener implements View.OnClickListener {
    public BrowserClickListener(FileBrowserActy fileBrowserActy) {
    }

    @Override
    public void onClick(View view) {
    }
}
