/*
 * On selection, passes tab 3 to BottomToolbar.deselectOthers before calling
 * paletteListener.onSelected; on deselection it only calls paletteListener.onDeselected. The
 * listener is read at each event, so it can be set or replaced after this handler is attached.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

/**
 * Tab handler for index 3 of BottomToolbar.tabs that forwards events to paletteListener.
 */
public class FourthSlotListener implements Tab.TabListener {
    public final BottomToolbar toolbar;

    public FourthSlotListener(BottomToolbar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselectOthers(toolbar.tabs.get(3));
        if (toolbar.paletteListener != null) {
            toolbar.paletteListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.paletteListener != null) {
            toolbar.paletteListener.onDeselected();
        }
    }
}
