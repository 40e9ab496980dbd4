/*
 * On selection, passes tab 0 to BottomToolbar.deselectTab and then calls
 * mirrorListener.onSelected; on deselection it only calls mirrorListener.onDeselected. The
 * listener field is read at each event, so a null or later-assigned listener is handled.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

/**
 * Tab handler for index 0 of BottomToolbar.tabs that forwards events to mirrorListener.
 */
public class FirstSlotListener implements Tab.TabListener {
    public final BottomToolbar toolbar;

    public FirstSlotListener(BottomToolbar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselectTab(toolbar.tabs.get(0));
        if (toolbar.mirrorListener != null) {
            toolbar.mirrorListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.mirrorListener != null) {
            toolbar.mirrorListener.onDeselected();
        }
    }
}
