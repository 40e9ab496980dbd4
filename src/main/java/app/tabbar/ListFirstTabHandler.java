/*
 * Handles the first tab of FiveTabBottomBar: on selection it calls bar.deselect and then
 * deselectOthers, both with tabs.get(0), before calling firstTabListener if it is set; deselection
 * is only forwarded.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class ListFirstTabHandler implements Tab.TabListener {

    public final FiveTabBottomBar bar;

    public ListFirstTabHandler(FiveTabBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onSelected() {
        bar.deselect(bar.tabs.get(0));
        FiveTabBottomBar.deselectOthers(bar, bar.tabs.get(0));
        if (bar.firstTabListener != null) {
            bar.firstTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (bar.firstTabListener != null) {
            bar.firstTabListener.onDeselected();
        }
    }
}
