/*
 * Handles the third tab of FiveTabBottomBar: on selection it calls deselectOthers with
 * tabs.get(2), then calls thirdTabListener if it is set; deselection is only forwarded.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class ListThirdTabHandler implements Tab.TabListener {

    public final FiveTabBottomBar bar;

    public ListThirdTabHandler(FiveTabBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onSelected() {
        FiveTabBottomBar.deselectOthers(bar, bar.tabs.get(2));
        if (bar.thirdTabListener != null) {
            bar.thirdTabListener.onSelected();
        }
    }

    @Override
    public void onDeselected() {
        if (bar.thirdTabListener != null) {
            bar.thirdTabListener.onDeselected();
        }
    }
}
