/*
 * Handles the delete tab of a ThreeTabBottomBar. On selection it clears that tab's own selected
 * state, so the tab does not stay highlighted. Both callbacks go on to the bar's thirdTabListener
 * when one is set.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class DeleteSoloTabListener implements Tab.TabListener {
    private final ThreeTabBottomBar owner;

    public DeleteSoloTabListener(ThreeTabBottomBar owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected() {
        // tabs.get(2) is this delete tab itself, because the bar adds share, preview and delete in
        // that order.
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
