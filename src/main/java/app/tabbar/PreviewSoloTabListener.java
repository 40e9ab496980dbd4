/*
 * Handles the preview tab of a ThreeTabBottomBar. Selecting it clears every other selected tab and
 * leaves itself selected. Both callbacks go to secondTabListener when it is set.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class PreviewSoloTabListener implements Tab.TabListener {
    private final ThreeTabBottomBar owner;

    public PreviewSoloTabListener(ThreeTabBottomBar owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // ThreeTabBottomBar has no deselectOthers, so the same tabIndex comparison is done inline.
        // tabs.get(1) is this preview tab.
        Tab selectedTab = owner.tabs.get(1);

        for (Tab tab : owner.tabs) {
            if ((selectedTab.tabIndex != tab.tabIndex) && tab.selected) {
                tab.setSelected(false);
            }
        }

        if (owner.secondTabListener != null) {
            owner.secondTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (owner.secondTabListener != null) {
            owner.secondTabListener.onDeselected();
        }
    }
}
