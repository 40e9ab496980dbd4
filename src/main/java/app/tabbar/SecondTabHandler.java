/*
 * Handles BottomBar's delete tab: on selection it clears that same tab's selected state and then
 * calls secondTabListener if it is set; deselection is only forwarded.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class SecondTabHandler implements Tab.TabListener {

    public final BottomBar bar;

    public SecondTabHandler(BottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onSelected() {
        bar.deselectTab(bar.tabs.get(1));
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
