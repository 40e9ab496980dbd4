/*
 * Handles the share tab of a ThreeTabBottomBar. Selecting it clears its own selected state, so it
 * does not stay highlighted. Both callbacks pass to firstTabListener when one is set.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class ShareSoloTabListener implements Tab.TabListener {
    private final ThreeTabBottomBar owner;

    public ShareSoloTabListener(ThreeTabBottomBar owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // tabs.get(0) is this share tab, the first one the bar adds.
        owner.deselect(owner.tabs.get(0));

        if (owner.firstTabListener != null) {
            owner.firstTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (owner.firstTabListener != null) {
            owner.firstTabListener.onDeselected();
        }
    }
}
