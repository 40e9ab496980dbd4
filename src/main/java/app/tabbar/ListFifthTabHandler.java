/*
 * Handles the fifth tab of FiveTabBottomBar: on selection it calls deselectOthers with
 * tabs.get(4), then calls fifthTabListener if it is set; deselection is only forwarded.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class ListFifthTabHandler implements Tab.TabListener {

    public final FiveTabBottomBar bar;

    public ListFifthTabHandler(FiveTabBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onSelected() {
        FiveTabBottomBar.deselectOthers(bar, bar.tabs.get(4));
        if (bar.fifthTabListener != null) {
            bar.fifthTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (bar.fifthTabListener != null) {
            bar.fifthTabListener.onDeselected();
        }
    }
}
