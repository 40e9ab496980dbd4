/*
 * Ties the point tool tab, index 3 in ToolBar.tools, to fourthCallback. Selecting the tab clears
 * its own selected flag through ToolBar.deselect and then notifies fourthCallback; deselecting it
 * only notifies.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

public class PointToolListener implements Tab.TabListener {
    public final ToolBar toolbar;

    public PointToolListener(ToolBar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselect(toolbar.tools.get(3));
        if (toolbar.fourthCallback != null) {
            toolbar.fourthCallback.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.fourthCallback != null) {
            toolbar.fourthCallback.onDeselected();
        }
    }
}
