/*
 * Handles the delete tab of a FourTabBottomBar. Selecting it clears its own selected state, and
 * both callbacks pass to thirdTabListener when one is assigned.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class DeleteTabListener implements Tab.TabListener {
    private final FourTabBottomBar owner;

    public DeleteTabListener(FourTabBottomBar owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // tabs.get(2) is the delete tab itself; the fourth tab sits at index 3.
        owner.deselect(owner.tabs.get(2));

        if (owner.thirdTabListener != null) {
            owner.thirdTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (owner.thirdTabListener != null) {
            owner.thirdTabListener.onDeselected();
        }
    }
}
