/*
 * Forwards every progress change on the seek bar, whether it comes from the user or from code, to
 * the file browser activity as its overlay alpha; the start and end of a touch do nothing.
 */
package app.tabbar;

import android.widget.SeekBar;

import com.mitezo.uti120_mob.folder.FileBrowserActy;

public class BrowserSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final FileBrowserActy activity;

    public BrowserSeekListener(FileBrowserActy activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        activity.setOverlayAlpha(i);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
