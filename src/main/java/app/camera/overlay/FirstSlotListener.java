package app.camera.overlay;

import app.widget.movable.Tab;

/**
 * Tab handler for index 0 of BottomToolbar.tabs that forwards events to dataListener.
 */
public class FirstSlotListener implements Tab.TabListener {
    public final BottomToolbar toolbar;

    public FirstSlotListener(BottomToolbar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        // This slot calls deselectTab, while the other three slots call deselectOthers.
        toolbar.deselectTab(toolbar.tabs.get(0));
        // The listener is optional; with none set, only the tab state changes.
        if (toolbar.dataListener != null) {
            toolbar.dataListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.dataListener != null) {
            toolbar.dataListener.onDeselected();
        }
    }
}
