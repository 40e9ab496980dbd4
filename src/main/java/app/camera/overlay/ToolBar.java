/*
 * Builds the six-tool bar from the bottom_bar layout. Each Tab is added to lay_tabgroup and to
 * tools in the same order, the last one is hidden, and each gets a listener that finds its tab by
 * list position and forwards events to the matching numbered callback. The list order, the
 * positions the listeners read and the callbacks given to setToolCallbacks must stay aligned; for
 * example, the round tab is at position 2 and drives thirdCallback.
 */
package app.camera.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.widget.movable.Tab;
import com.mitezo.uti120_mob.R;

import java.util.ArrayList;
import java.util.List;

public class ToolBar {

    /**
     * These are set through setToolCallbacks; a null callback means the matching tab's events are
     * dropped.
     */
    public Tab.TabListener firstCallback;
    public Tab.TabListener secondCallback;
    public Tab.TabListener thirdCallback;
    public Tab.TabListener fourthCallback;
    public Tab.TabListener fifthCallback;
    public Tab.TabListener sixthCallback;
    public View rootView;
    public Context context;
    public LinearLayout tabGroup;
    /**
     * Positions 0 to 5 here are what the tool listeners pass to deselect, so the insertion order
     * is part of the contract.
     */
    public List<Tab> tools = new ArrayList<>();

    public ToolBar(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.bottom_bar, null);
        tabGroup = rootView.findViewById(R.id.lay_tabgroup);

        Tab lineTab = new Tab(this.context);
        lineTab.setIcons(null, null);
        lineTab.setIcon(this.context.getDrawable(R.drawable.ic_tool_line));
        // tabIndex runs from 1 to 6, one above the tab's position in tools.
        lineTab.tabIndex = 1;

        Tab rectTab = new Tab(this.context);
        rectTab.setIcons(null, null);
        rectTab.setIcon(this.context.getDrawable(R.drawable.ic_tool_rect));
        rectTab.tabIndex = 2;

        Tab roundTab = new Tab(this.context);
        roundTab.setIcons(null, null);
        roundTab.setIcon(this.context.getDrawable(R.drawable.ic_tool_round));
        roundTab.tabIndex = 3;

        Tab pointTab = new Tab(this.context);
        pointTab.setIcons(null, null);
        pointTab.setIcon(this.context.getDrawable(R.drawable.ic_tool_point));
        pointTab.tabIndex = 4;

        Tab deleteTab = new Tab(this.context);
        deleteTab.setIcons(null, null);
        deleteTab.setIcon(this.context.getDrawable(R.drawable.ic_tool_delete));
        deleteTab.tabIndex = 5;

        Tab moreTab = new Tab(this.context);
        moreTab.setIcons(null, null);
        moreTab.setIcon(this.context.getDrawable(R.drawable.ic_tool_more));
        moreTab.tabIndex = 6;

        // With weight 1 on each tab they share the width equally.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabParams.weight = 1.0f;
        tabGroup.addView(lineTab.view, tabParams);
        tabGroup.addView(rectTab.view, tabParams);
        tabGroup.addView(roundTab.view, tabParams);
        tabGroup.addView(pointTab.view, tabParams);
        tabGroup.addView(deleteTab.view, tabParams);
        tabGroup.addView(moreTab.view, tabParams);

        tools.add(lineTab);
        tools.add(rectTab);
        tools.add(roundTab);
        tools.add(pointTab);
        tools.add(deleteTab);
        tools.add(moreTab);
        
        // The sixth tab stays in tools and keeps its listener, but a GONE view takes no space in
        // the bar.
        moreTab.view.setVisibility(View.GONE);

        lineTab.listener = new LineToolListener(this);
        rectTab.listener = new RectToolListener(this);
        roundTab.listener = new RoundToolListener(this);
        pointTab.listener = new PointToolListener(this);
        deleteTab.listener = new DeleteToolListener(this);
        moreTab.listener = new MoreToolListener(this);
    }

    /**
     * This acts only on a selected tab, so calling it on an unselected tab changes nothing.
     */
    public final void deselect(Tab tab) {
        if (tab.selected) {
            tab.setSelected(false);
        }
    }

    /**
     * This may be called after construction, because the listeners read these fields when each
     * event arrives.
     */
    public void setToolCallbacks(Tab.TabListener cb1, Tab.TabListener cb2, Tab.TabListener cb3, Tab.TabListener cb4, Tab.TabListener cb5, Tab.TabListener cb6) {
        firstCallback = cb1;
        secondCallback = cb2;
        thirdCallback = cb3;
        fourthCallback = cb4;
        fifthCallback = cb5;
        sixthCallback = cb6;
    }
}
