/*
 * Handles the share tab of a FourTabBottomBar. Selecting it clears its own selected state, and
 * both callbacks pass to firstTabListener when it is set.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class ShareTabListener implements Tab.TabListener {
    private final FourTabBottomBar owner;

    public ShareTabListener(FourTabBottomBar owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // Index 0 holds the share tab itself, not another tab.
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
