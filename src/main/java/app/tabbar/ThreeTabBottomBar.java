/*
 * Builds a three-tab bottom bar of share, preview and delete in the shared bottom_bar layout. Each
 * tab gets a listener that forwards to one of the three public listener fields, which the caller
 * assigns. Share and delete clear their own selection. Preview clears the others inline, because
 * this class has no deselectOthers. The preview tab is hidden from the start, and getView returns
 * the inflated root for the caller to attach.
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

public class ThreeTabBottomBar {

    public Context context;
    public View rootView;
    public LinearLayout tabGroup;

    public List<Tab> tabs = new ArrayList<Tab>();

    public Tab.TabListener firstTabListener;
    public Tab.TabListener secondTabListener;
    public Tab.TabListener thirdTabListener;

    public ThreeTabBottomBar(Context context) {
        this.context = context;
        // With no parent, the root layout attributes are not applied, so the caller must place the
        // returned view.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.bottom_bar, null);

        this.tabGroup = rootView.findViewById(R.id.lay_tabgroup);

        final Tab tabShare = new Tab(this.context);
        tabShare.setIcons(null, null);
        tabShare.setIcon(this.context.getDrawable(R.drawable.ic_share));
        // tabIndex values 1 to 3 are compared by PreviewSoloTabListener, so they must differ.
        tabShare.tabIndex = 1;

        final Tab tabVissible = new Tab(this.context);
        tabVissible.setIcons(null, null);
        tabVissible.setIcon(this.context.getDrawable(R.drawable.ic_tab_kejian_preview));
        tabVissible.tabIndex = 2;

        final Tab tabDelete = new Tab(this.context);
        tabDelete.setIcons(null, null);
        tabDelete.setIcon(this.context.getDrawable(R.drawable.ic_delete));
        tabDelete.tabIndex = 3;

        // One params object with weight 1 is shared by all three views, so visible tabs get equal
        // space.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lllp.weight = 1;

        this.tabGroup.addView(tabShare.view, lllp);
        this.tabGroup.addView(tabVissible.view, lllp);
        this.tabGroup.addView(tabDelete.view, lllp);

        // The listeners read tabs by position (0 share, 1 preview, 2 delete), so this order must
        // match.
        tabs.add(tabShare);
        tabs.add(tabVissible);
        tabs.add(tabDelete);

        // Always hidden, unlike in FourTabBottomBar, which checks the app config. The tab still
        // sits in tabs with its listener.
        tabVissible.view.setVisibility(View.GONE);

        tabShare.listener = new ShareSoloTabListener(this);
        tabVissible.listener = new PreviewSoloTabListener(this);
        tabDelete.listener = new DeleteSoloTabListener(this);
    }

    /**
     * Calls setSelected(false) only on a selected tab; an unselected one is left alone.
     */
    public final void deselect(Tab tab) {
        if (tab.selected) {
            tab.setSelected(false);
        }
    }

    /**
     * Gives the caller the root inflated in the constructor.
     */
    public View getView() {
        return rootView;
    }
}
