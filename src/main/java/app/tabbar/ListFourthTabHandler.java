/*
 * Handles the fourth tab of FiveTabBottomBar: on selection it calls deselectOthers with
 * tabs.get(3), then calls fourthTabListener if it is set; deselection is only forwarded.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class ListFourthTabHandler implements Tab.TabListener {

    public final FiveTabBottomBar bar;

    public ListFourthTabHandler(FiveTabBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onSelected() {
        FiveTabBottomBar.deselectOthers(bar, bar.tabs.get(3));
        if (bar.fourthTabListener != null) {
            bar.fourthTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (bar.fourthTabListener != null) {
            bar.fourthTabListener.onDeselected();
        }
    }
}
