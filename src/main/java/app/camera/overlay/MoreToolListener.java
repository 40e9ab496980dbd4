/*
 * Ties the more tab, index 5 in ToolBar.tools and hidden by ToolBar, to sixthCallback. Selecting
 * the tab clears its own selected flag through deselect before notifying the callback.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

public class MoreToolListener implements Tab.TabListener {
    public final ToolBar toolbar;

    public MoreToolListener(ToolBar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselect(toolbar.tools.get(5));
        if (toolbar.sixthCallback != null) {
            toolbar.sixthCallback.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.sixthCallback != null) {
            toolbar.sixthCallback.onDeselected();
        }
    }
}
