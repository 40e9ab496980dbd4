/*
 * Builds a four-tab bottom bar (share, preview, delete and a fourth panel tab) in the shared
 * bottom_bar layout. Each tab gets a listener from this package that forwards to the matching
 * public listener field. Share and delete clear their own selection when chosen. Preview and the
 * fourth tab clear all other tabs through deselectOthers and stay selected. The preview tab is
 * hidden when the app config disables it, and getView hands the inflated root to the caller.
 */
package app.tabbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.widget.movable.Tab;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;

import java.util.ArrayList;
import java.util.List;

public class FourTabBottomBar {

    public Context context;
    public View rootView;
    public LinearLayout tabGroup;

    public List<Tab> tabs = new ArrayList<Tab>();

    public Tab.TabListener firstTabListener;
    public Tab.TabListener secondTabListener;
    public Tab.TabListener thirdTabListener;
    public Tab.TabListener fourthTabListener;

    public FourTabBottomBar(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.bottom_bar, null);

        this.tabGroup = rootView.findViewById(R.id.lay_tabgroup);

        final Tab tabShare = new Tab(this.context);
        tabShare.setIcons(null, null);
        tabShare.setIcon(this.context.getDrawable(R.drawable.ic_share));
        // tabIndex values 1 to 4 are what deselectOthers compares, so they must stay distinct.
        tabShare.tabIndex = 1;

        final Tab tabVissible = new Tab(this.context);
        tabVissible.setIcons(null, null);
        tabVissible.setIcon(this.context.getDrawable(R.drawable.ic_tab_kejian_preview));
        tabVissible.tabIndex = 2;

        final Tab tabDelete = new Tab(this.context);
        tabDelete.setIcons(null, null);
        tabDelete.setIcon(this.context.getDrawable(R.drawable.ic_delete));
        tabDelete.tabIndex = 3;

        final Tab kejian = new Tab(this.context);
        kejian.setIcons(null, null);
        kejian.setIcon(this.context.getDrawable(R.drawable.ic_tab_kejian));
        kejian.tabIndex = 4;

        // One shared params object with weight 1 gives each visible tab an equal share of
        // tabGroup.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lllp.weight = 1;

        this.tabGroup.addView(tabShare.view, lllp);
        this.tabGroup.addView(tabVissible.view, lllp);
        this.tabGroup.addView(tabDelete.view, lllp);
        this.tabGroup.addView(kejian.view, lllp);

        // The listener classes reach tabs by position: 0 is share, 1 preview, 2 delete and 3 the
        // fourth tab. Changing this order would make them act on the wrong tab.
        tabs.add(tabShare);
        tabs.add(tabVissible);
        tabs.add(tabDelete);
        tabs.add(kejian);

        // MyApp.instance must exist before this constructor runs. The flag only hides the view, so
        // the preview tab remains in tabs with its listener.
        if (!MyApp.instance.getConfig().isVissiableLight_Enable) {
            tabVissible.view.setVisibility(View.GONE);
        }

        tabShare.listener = new ShareTabListener(this);
        tabVissible.listener = new PreviewTabListener(this);
        tabDelete.listener = new DeleteTabListener(this);
        kejian.listener = new KejianTabListener(this);
    }

    /**
     * Deselects every selected tab whose tabIndex differs from selectedTab's. For example, passing
     * tabs.get(1) clears tabs with indices 1, 3 and 4 and leaves the preview tab alone.
     */
    public static void deselectOthers(FourTabBottomBar owner, Tab selectedTab) {
        for (Tab tab : owner.tabs) {
            if ((selectedTab.tabIndex != tab.tabIndex) && tab.selected) {
                tab.setSelected(false);
            }
        }
    }

    /**
     * Calls setSelected(false) only when the tab is selected; for any other tab it does nothing.
     */
    public final void deselect(Tab tab) {
        if (tab.selected) {
            tab.setSelected(false);
        }
    }

    /**
     * Returns the root inflated in the constructor, which the caller must add to its own layout.
     */
    public View getView() {
        return rootView;
    }
}
