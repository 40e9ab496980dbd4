/*
 * Handles the fifth toolbar tab as a momentary button. On selection it clears that tab and every
 * other tab, then forwards to the toolbar's settingsListener; deselection is simply forwarded.
 * tabs.get(4) is the tab with tabIndex 5.
 */
package app.camera.overlay;

import app.widget.movable.Tab;

public class SettingsTabListener implements Tab.TabListener{

    public final BottomToolbar toolbar;

    public SettingsTabListener(BottomToolbar bar){
        toolbar = bar;
    }

    @Override
    public void onSelected() {

        toolbar.deselectTab(toolbar.tabs.get(4));
        toolbar.deselectOthers(toolbar.tabs.get(4));

        if(toolbar.settingsListener != null)
            toolbar.settingsListener.onSelected();
    }

    @Override
    public void onDeselected() {
        if(toolbar.settingsListener != null) {
            toolbar.settingsListener.onDeselected();
        }
    }

}
