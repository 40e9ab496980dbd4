/*
 * Forwards the delete tool tab's events to ToolBar.fifthCallback. Index 4 in tools is the delete
 * tab itself, so selecting it first clears its own selected flag through ToolBar.deselect.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

public class DeleteToolListener implements Tab.TabListener {
    public final ToolBar toolbar;

    public DeleteToolListener(ToolBar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselect(toolbar.tools.get(4));
        if (toolbar.fifthCallback != null) {
            toolbar.fifthCallback.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.fifthCallback != null) {
            toolbar.fifthCallback.onDeselected();
        }
    }
}
