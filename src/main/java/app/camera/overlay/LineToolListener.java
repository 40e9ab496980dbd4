/*
 * Ties the line tool tab, index 0 in ToolBar.tools, to firstCallback. Selecting the tab clears its
 * own selected flag through ToolBar.deselect and then notifies firstCallback; deselecting it only
 * notifies.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

public class LineToolListener implements Tab.TabListener {
    public final ToolBar toolbar;

    public LineToolListener(ToolBar toolBar) {
        this.toolbar = toolBar;
    }
    @Override
    public void onSelected() {
        toolbar.deselect(toolbar.tools.get(0));
        if (toolbar.firstCallback != null) {
            toolbar.firstCallback.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.firstCallback != null) {
            toolbar.firstCallback.onDeselected();
        }
    }
}
