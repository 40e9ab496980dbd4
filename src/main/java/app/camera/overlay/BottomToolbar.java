/*
 * Builds a bottom toolbar of five icon tabs inside an inflated bar layout and keeps them in a list
 * for selection handling. The constructor creates the tabs with tabIndex 1 to 5, adds their views
 * to the tab group in that order, and stores them in tabs at positions 0 to 4. When the app config
 * disables the analysis toolbar, it hides the second and third tabs. It then wires one listener
 * per tab, each given this toolbar. SettingsTabListener calls the deselect helpers back on this
 * object and reads tabs, so the list must be filled before a tab fires.
 */
package app.camera.overlay;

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

public class BottomToolbar {

    /**
     * These are outward callbacks. settingsListener is the one that SettingsTabListener forwards
     * to when the fifth tab is pressed.
     */
    public Tab.TabListener settingsListener;
    public Tab.TabListener paletteListener;
    public Tab.TabListener analysisListener;
    public Tab.TabListener blendListener;
    public Tab.TabListener mirrorListener;


    public int rotation;
    public LinearLayout tabGroup;
    public List<Tab> tabs = new ArrayList<Tab>();
    public View root;
    public Context context;

    public BottomToolbar(Context context){
        this.context = context;


        root = LayoutInflater.from(this.context).inflate(R.layout.bottom_bar,null);

        tabGroup = root.findViewById(R.id.lay_tabgroup);

        Tab slot1 = new Tab(this.context);
        slot1.setIcons(null,null);
        slot1.setIcon(this.context.getDrawable(R.drawable.ic_tab_jintou));

        slot1.tabIndex = 1;

        Tab slot2 = new Tab(this.context);
        slot2.setIcons(null,null);
        slot2.setIcon(this.context.getDrawable(R.drawable.ic_tab_kejian));
        slot2.tabIndex = 2;


        Tab slot3 = new Tab(this.context);
        slot3.setIcons(null,null);
        slot3.setIcon(this.context.getDrawable(R.drawable.ic_tab_fenxi));
        slot3.tabIndex = 3;

        Tab slot4 = new Tab(this.context);
        slot4.setIcons(null,null);
        slot4.setIcon(this.context.getDrawable(R.drawable.ic_tab_sheban));
        slot4.tabIndex = 4;

        Tab slot5 = new Tab(this.context);
        slot5.setIcons(null,null);
        slot5.setIcon(this.context.getDrawable(R.drawable.ic_tab_shezhi));
        slot5.tabIndex = 5;


        // All five tab views share this one params object with weight 1, so the visible tabs take
        // equal shares of the group. With the two analysis tabs hidden, the remaining three split
        // it.
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layParams.weight = (float) 1.0;

        tabGroup.addView(slot1.view,layParams);
        tabGroup.addView(slot2.view,layParams);
        tabGroup.addView(slot3.view,layParams);
        tabGroup.addView(slot4.view,layParams);
        tabGroup.addView(slot5.view,layParams);

        // List order matches tabIndex minus one, so tabs.get(4) is the tab with index 5.
        tabs.add(slot1);
        tabs.add(slot2);
        tabs.add(slot3);
        tabs.add(slot4);
        tabs.add(slot5);

        // The tabs are hidden with GONE rather than removed, so they stay in tabs and deselectAll
        // still reaches them.
        if(!MyApp.instance.getConfig().isAnalyseToolBar_Enable){
            slot2.view.setVisibility(View.GONE);
            slot3.view.setVisibility(View.GONE);
        }

        slot1.listener = new FirstSlotListener(this);
        slot2.listener = new SecondSlotListener(this);
        slot3.listener = new ThirdSlotListener(this);
        slot4.listener = new FourthSlotListener(this);
        slot5.listener = new SettingsTabListener(this);

    }

    /**
     * Tabs are matched by tabIndex rather than by reference, so any tab sharing selTab's index is
     * left alone. Only tabs that are currently selected get setSelected(false). Exceptions, such
     * as a null selTab, are printed and end the loop.
     */
    public final void deselectOthers(Tab selTab){

        try {
            for (Tab t : tabs){

                if (selTab.tabIndex == t.tabIndex){
                    continue;
                }

                if(t.selected)
                    t.setSelected(false);

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public final void deselectTab(Tab selTab){

        try {
                if(selTab.selected)
                    selTab.setSelected(false);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Clears every selected tab, hidden ones included. Any exception is printed and ends the loop
     * early.
     */
    public void deselectAll(){


        try {
            for (Tab t : tabs){

                if(t.selected)
                    t.setSelected(false);

            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }





}
