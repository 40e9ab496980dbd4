/*
 * Handles the fourth tab of a FourTabBottomBar. Selecting it clears every other selected tab while
 * keeping its own selection, then both callbacks go to fourthTabListener when it is set.
 */
package app.tabbar;

import app.widget.movable.Tab;

//可见光面板
public class KejianTabListener implements Tab.TabListener {
    private final FourTabBottomBar owner;

    public KejianTabListener(FourTabBottomBar owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // tabs.get(3) is this tab, so it is the one left selected.
        FourTabBottomBar.deselectOthers(owner, owner.tabs.get(3));

        if (owner.fourthTabListener != null) {
            owner.fourthTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (owner.fourthTabListener != null) {
            owner.fourthTabListener.onDeselected();
        }
    }
}
