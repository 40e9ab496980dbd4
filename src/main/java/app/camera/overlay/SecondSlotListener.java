/*
 * On selection, passes tab 1 to BottomToolbar.deselectOthers before calling
 * blendListener.onSelected; on deselection it only calls blendListener.onDeselected. The listener
 * is read at each event, so it may be assigned after this handler is attached.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

/**
 * Tab handler for index 1 of BottomToolbar.tabs that forwards events to blendListener.
 */
public class SecondSlotListener implements Tab.TabListener {
    public final BottomToolbar toolbar;

    public SecondSlotListener(BottomToolbar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselectOthers(toolbar.tabs.get(1));
        if (toolbar.blendListener != null) {
            toolbar.blendListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.blendListener != null) {
            toolbar.blendListener.onDeselected();
        }
    }
}
