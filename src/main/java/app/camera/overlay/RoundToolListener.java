/*
 * Ties the round tool tab, index 2 in ToolBar.tools, to thirdCallback. Selecting the tab clears
 * its own selected flag through ToolBar.deselect and then notifies thirdCallback; deselecting it
 * only notifies.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

public class RoundToolListener implements Tab.TabListener {
    public final ToolBar toolbar;

    public RoundToolListener(ToolBar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselect(toolbar.tools.get(2));
        if (toolbar.thirdCallback != null) {
            toolbar.thirdCallback.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.thirdCallback != null) {
            toolbar.thirdCallback.onDeselected();
        }
    }
}
