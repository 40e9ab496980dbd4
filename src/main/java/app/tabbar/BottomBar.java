/*
 * Builds a two-tab bar from the bottom_bar layout, with a share tab at list position 0 and a
 * delete tab at position 1. Each tab's listener is a handler that holds this bar, clears that
 * tab's selected state and forwards the event to firstTabListener or secondTabListener. Callers
 * set those two fields after construction, and either may stay null.
 */
package app.tabbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mitezo.uti120_mob.R;

import java.util.ArrayList;
import java.util.List;

import app.widget.movable.Tab;

public class BottomBar {

    public Context context;

    public View rootView;

    public LinearLayout tabGroup;

    public List<Tab> tabs = new ArrayList<>();

    public Tab.TabListener firstTabListener;

    public Tab.TabListener secondTabListener;

    public BottomBar(Context context) {
        this.context = context;

        rootView =  LayoutInflater.from(context).inflate(R.layout.bottom_bar, null);
        tabGroup = rootView.findViewById(R.id.lay_tabgroup);

        Tab tabShare = new Tab(context);
        tabShare.setIcons(null, null);
        tabShare.setIcon (context.getDrawable(R.drawable.ic_share));
        tabShare.tabIndex = 1;
        tabShare.setIcons(new ColorDrawable(), new ColorDrawable());

        Tab tabDelete = new Tab(context);
        tabDelete.setIcons(null, null);
        tabDelete.setIcon (context.getDrawable(R.drawable.ic_delete));
        tabDelete.setIcons(new ColorDrawable(), new ColorDrawable());
        tabDelete.tabIndex = 2;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Both tabs use the same params with weight 1, so they share the group's space equally.
        params.weight = 1;

        tabGroup.addView(tabShare.view, params);
        tabGroup.addView(tabDelete.view, params);

        // The list order must match the handlers: FirstTabHandler reads tabs.get(0) and
        // SecondTabHandler reads tabs.get(1).
        tabs.add(tabShare);
        tabs.add(tabDelete);

        tabShare.listener = new FirstTabHandler(this);
        tabDelete.listener = new SecondTabHandler(this);
    }


    public final void deselectTab(Tab tab) {
        if(tab.selected){
            tab.setSelected(false);
        }
    }

}
