/*
 * Tab listener that toggles the main activity's toolbar. Selecting calls hideOverlays and then
 * shows the toolbar, and deselecting hides it. Both callbacks do nothing while the preview is not
 * running.
 */
package app.main;

import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;

/**
 * 选中时显示工具栏，取消选中时隐藏。
 */
public class OptionAListener implements Tab.TabListener {
    public final MainActivity activity;

    public OptionAListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        if (!MainActivity.isPreviewRunning(activity)) {
            return;
        }
        activity.hideOverlays();
        activity.setToolbarVisible(true);
    }

    @Override
    public void onDeselected() {
        if (!MainActivity.isPreviewRunning(activity)) {
            return;
        }
        activity.setToolbarVisible(false);
    }
}
