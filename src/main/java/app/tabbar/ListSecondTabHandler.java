/*
 * Handles the second tab of FiveTabBottomBar: on selection it calls deselectOthers with
 * tabs.get(1), then calls secondTabListener if it is set; deselection is only forwarded.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class ListSecondTabHandler implements Tab.TabListener {

    public final FiveTabBottomBar bar;

    public ListSecondTabHandler(FiveTabBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onSelected() {
        FiveTabBottomBar.deselectOthers(bar, bar.tabs.get(1));
        if (bar.secondTabListener != null) {
            bar.secondTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (bar.secondTabListener != null) {
            bar.secondTabListener.onDeselected();
        }
    }
}
