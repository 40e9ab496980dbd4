/*
 * Tab listener for the palette bar. Selecting calls hideOverlays first and then shows the palette,
 * and deselecting hides it. Neither callback acts unless the preview is running.
 */
package app.main;

import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;

/**
 * 伪彩条
 */
public class OptionBListener implements Tab.TabListener {
    public final MainActivity activity;

    public OptionBListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        if (!MainActivity.isPreviewRunning(activity)) {
            return;
        }
        activity.hideOverlays();
        activity.setPaletteVisible(true);
    }

    @Override
    public void onDeselected() {
        if (!MainActivity.isPreviewRunning(activity)) {
            return;
        }
        activity.setPaletteVisible(false);
    }
}
