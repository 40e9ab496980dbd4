/*
 * Ties the rectangle tool tab, index 1 in ToolBar.tools, to secondCallback. Selecting the tab
 * clears its own selected flag through ToolBar.deselect and then notifies the callback;
 * deselecting it only notifies.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

public class RectToolListener implements Tab.TabListener {
    public final ToolBar toolbar;

    public RectToolListener(ToolBar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselect(toolbar.tools.get(1));
        if (toolbar.secondCallback != null) {
            toolbar.secondCallback.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.secondCallback != null) {
            toolbar.secondCallback.onDeselected();
        }
    }
}
