/*
 * Finishes the file list activity when the view it is attached to is clicked.
 */
package app.tabbar;

import android.view.View;

import com.mitezo.uti120_mob.folder.FileListActy;

public class ListBackListener implements View.OnClickListener {

    public final FileListActy activity;

    public ListBackListener(FileListActy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
