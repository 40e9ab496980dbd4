/*
 * Handles BottomBar's share tab: on selection it clears that same tab's selected state and then
 * calls firstTabListener if it is set; deselection is only forwarded.
 */
package app.tabbar;

import app.widget.movable.Tab;

public class FirstTabHandler implements Tab.TabListener {

    public final BottomBar bar;

    public FirstTabHandler(BottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onSelected() {
        bar.deselectTab(bar.tabs.get(0));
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
