/*
 * Builds a bottom bar of five tabs inside tabGroup of the inflated bottom_bar layout. Each tab
 * gets a handler class constructed with this bar. The five public listener fields are left null
 * here for the caller to assign. The second and fourth tabs are hidden from the start, so three
 * show. deselectOthers and deselect change selection state across tabs by comparing tabIndex
 * values. No getView exists here, so callers read rootView directly.
 */
package app.tabbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.widget.movable.Tab;
import com.mitezo.uti120_mob.R;

import java.util.ArrayList;
import java.util.List;

public class FiveTabBottomBar {

    public Context context;
    public View rootView;
    public LinearLayout tabGroup;

    public List<Tab> tabs = new ArrayList<Tab>();

    public Tab.TabListener firstTabListener;
    public Tab.TabListener secondTabListener;
    public Tab.TabListener thirdTabListener;
    public Tab.TabListener fourthTabListener;
    public Tab.TabListener fifthTabListener;

    public FiveTabBottomBar(Context context) {
        this.context = context;
        // The layout is inflated with no parent, so its root layout attributes are not applied.
        // The caller has to attach rootView to a container itself.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.bottom_bar, null);

        this.tabGroup = rootView.findViewById(R.id.lay_tabgroup);

        Tab tabRotate = new Tab(this.context);
        tabRotate.setIcons(null, null);
        tabRotate.setIcon(this.context.getDrawable(R.drawable.ic_route90));
        // tabIndex runs from 1 to 5 and is the value deselectOthers compares, so every tab needs a
        // distinct number.
        tabRotate.tabIndex = 1;

        Tab tabVissible = new Tab(this.context);
        tabVissible.setIcons(null, null);
        tabVissible.setIcon(this.context.getDrawable(R.drawable.ic_tab_kejian_preview));
        tabVissible.tabIndex = 2;

        Tab tabTemper = new Tab(this.context);
        tabTemper.setIcons(null, null);
        tabTemper.setIcon(this.context.getDrawable(R.drawable.ic_tab_fenxi));
        tabTemper.tabIndex = 3;

        Tab tabMode = new Tab(this.context);
        tabMode.setIcons(null, null);
        tabMode.setIcon(this.context.getDrawable(R.drawable.ic_tab_sheban));
        tabMode.tabIndex = 4;

        Tab tabTuya = new Tab(this.context);
        tabTuya.setIcons(null, null);
        tabTuya.setIcon(this.context.getDrawable(R.drawable.ic_tuya));
        tabTuya.tabIndex = 5;

        // One params object is shared by all five views. With weight 1 on each, the visible tabs
        // split the group's space equally.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lllp.weight = 1;

        this.tabGroup.addView(tabRotate.view, lllp);
        this.tabGroup.addView(tabVissible.view, lllp);
        this.tabGroup.addView(tabTemper.view, lllp);
        this.tabGroup.addView(tabMode.view, lllp);
        this.tabGroup.addView(tabTuya.view, lllp);

        // List order matches addView order, so tabs.get(i) is child i of tabGroup and carries
        // tabIndex i + 1; for example tabs.get(2) has tabIndex 3.
        tabs.add(tabRotate);
        tabs.add(tabVissible);
        tabs.add(tabTemper);
        tabs.add(tabMode);
        tabs.add(tabTuya);

        // GONE takes these two views out of layout, but they stay in tabs and keep their handlers.
        tabVissible.view.setVisibility(View.GONE);
        tabMode.view.setVisibility(View.GONE);

        tabRotate.listener = new ListFirstTabHandler(this);
        tabVissible.listener = new ListSecondTabHandler(this);
        tabTemper.listener = new ListThirdTabHandler(this);
        tabMode.listener = new ListFourthTabHandler(this);
        tabTuya.listener = new ListFifthTabHandler(this);
    }

    /**
     * Clears every selected tab whose tabIndex differs from selectedTab's and leaves selectedTab
     * unchanged. Unselected tabs get no call.
     */
    public static void deselectOthers(FiveTabBottomBar owner, Tab selectedTab) {
        for (Tab tab : owner.tabs) {
            if ((selectedTab.tabIndex != tab.tabIndex) && tab.selected) {
                tab.setSelected(false);
            }
        }
    }

    /**
     * setSelected(false) is called only when the tab is currently selected.
     */
    public final void deselect(Tab tab) {
        if (tab.selected) {
            tab.setSelected(false);
        }
    }
}
