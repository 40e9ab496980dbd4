/*
 * Switches the file list between select mode and normal mode by passing the opposite of the
 * adapter's current editMode to setSelectMode.
 */
package app.tabbar;

import android.view.View;

import com.mitezo.uti120_mob.folder.FileListActy;

public class ListToggleListener implements View.OnClickListener {

    public final FileListActy activity;

    public ListToggleListener(FileListActy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setSelectMode(!activity.adapter.editMode);
    }
}
