/*
 * Handles the preview tab of a FourTabBottomBar. Selecting it clears all other selected tabs and
 * keeps its own, then both callbacks go to secondTabListener when it is set.
 */
package app.tabbar;

import app.widget.movable.Tab;

// 可见光预览
public class PreviewTabListener implements Tab.TabListener {
    private final FourTabBottomBar owner;

    public PreviewTabListener(FourTabBottomBar owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // tabs.get(1) is the preview tab itself, so share, delete and the fourth tab are the ones
        // cleared.
        FourTabBottomBar.deselectOthers(owner, owner.tabs.get(1));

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
