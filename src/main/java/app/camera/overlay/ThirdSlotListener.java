/*
 * On selection, passes tab 2 to BottomToolbar.deselectOthers and then calls
 * analysisListener.onSelected; deselection only calls analysisListener.onDeselected. Null
 * listeners are skipped.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

public class ThirdSlotListener implements Tab.TabListener {
    public final BottomToolbar toolbar;

    public ThirdSlotListener(BottomToolbar toolBar) {
        this.toolbar = toolBar;
    }

    @Override
    public void onSelected() {
        toolbar.deselectOthers(toolbar.tabs.get(2));
        if (toolbar.analysisListener != null) {
            toolbar.analysisListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (toolbar.analysisListener != null) {
            toolbar.analysisListener.onDeselected();
        }
    }
}
