/*
 * Builds a pen-color bar page from the color_pen_bar layout. Six icon tabs (white, black, blue,
 * green, yellow, red) go into the tab group, and their color ints sit in colorValues at matching
 * positions. Selecting a tab clears the others and reports that tab's color through colorListener.
 * Deselecting a tab reports currentColor, which starts as black. Accepted clicks on the button
 * layout are forwarded to clickListener. The fields colorItems, colorValues, tabGroup and
 * btnLayout are filled in createView, so deselectOthers and the tab listeners rely on it having
 * run first.
 */
package app.tabbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy.ImgAnalyseColorCallback;
import app.util.AppUtils;
import app.widget.movable.DebouncedClickListener;
import app.widget.movable.PageView;
import app.widget.movable.Tab;

import java.util.ArrayList;
import java.util.List;

public class OverlayPanel  extends PageView {

    /**
     * Each call inflates a fresh view and replaces colorItems and colorValues. The anonymous
     * listeners read those fields through the panel, so they always see the most recently built
     * arrays.
     */
    @Override
    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with a null parent, so the caller must attach the view, and
        // layout params from the XML root are not applied.
        View view= inflater.inflate(R.layout.color_pen_bar, null);
        tabGroup=view.findViewById(R.id.lay_tabgroup);
        btnLayout=view.findViewById(R.id.lay_btn);
        colorItems=new ArrayList<>();
        colorValues=new int[6];
        // Each tab has setIcons(null,null) called before setIcon. tabIndex runs 1 to 6 while
        // colorItems and colorValues use 0 to 5, so tab n maps to colorValues[n-1].
        Tab itemWhite=new Tab(context);
        itemWhite.setIcons(null,null);
        itemWhite.setIcon(context.getDrawable(R.drawable.ic_pen_white));
        itemWhite.tabIndex=1;

        Tab itemBlack=new Tab(context);
        itemBlack.setIcons(null,null);
        itemBlack.setIcon(context.getDrawable(R.drawable.ic_pen_black));
        itemBlack.tabIndex=2;

        Tab itemBlue=new Tab(context);
        itemBlue.setIcons(null,null);
        itemBlue.setIcon(context.getDrawable(R.drawable.ic_pen_blue));
        itemBlue.tabIndex=3;

        Tab itemGreen=new Tab(context);
        itemGreen.setIcons(null,null);
        itemGreen.setIcon(context.getDrawable(R.drawable.ic_pen_green));
        itemGreen.tabIndex=4;

        Tab itemYello=new Tab(context);
        itemYello.setIcons(null,null);
        itemYello.setIcon(context.getDrawable(R.drawable.ic_pen_yellow));
        itemYello.tabIndex=5;

        Tab itemRed=new Tab(context);
        itemRed.setIcons(null,null);
        itemRed.setIcon(context.getDrawable(R.drawable.ic_pen_red));
        itemRed.tabIndex=6;


        // One LayoutParams object, 45 dp square, is shared by all six tabs.
        LinearLayout.LayoutParams itemParms=new LinearLayout.LayoutParams(AppUtils.dpToPx(context,45.0F),AppUtils.dpToPx(context,45.0F));
        tabGroup.addView(itemWhite.view,itemParms);
        tabGroup.addView(itemBlack.view,itemParms);
        tabGroup.addView(itemBlue.view,itemParms);
        tabGroup.addView(itemGreen.view,itemParms);
        tabGroup.addView(itemYello.view,itemParms);
        tabGroup.addView(itemRed.view,itemParms);
        // This order sets the positions that colorItems.get(k) uses in the listeners below, and it
        // must match the colorValues order.
        colorItems.add(itemWhite);
        colorItems.add(itemBlack);
        colorItems.add(itemBlue);
        colorItems.add(itemGreen);
        colorItems.add(itemYello);
        colorItems.add(itemRed);
        colorValues[0]=context.getColor(R.color.white);
        colorValues[1]=context.getColor(R.color.black);
        colorValues[2]=context.getColor(R.color.blue);
        colorValues[3]=context.getColor(R.color.green);
        colorValues[4]=context.getColor(R.color.yellow);
        colorValues[5]=context.getColor(R.color.red);

        // Black is the default and is the value reported whenever any tab is deselected. Nothing
        // in this class changes currentColor after this line.
        currentColor=colorValues[1];
        // Every selection clears the other tabs first, so at most one pen tab stays selected.
        // colorListener must implement ImgAnalyseColorCallback, or the cast throws
        // ClassCastException. A null listener means nothing is reported.
        itemWhite.listener=new Tab.TabListener() {
            @Override
            public void onSelected() {
                deselectOthers(OverlayPanel.this, colorItems.get(0));
                if(colorListener!=null){

                    ((ImgAnalyseColorCallback) colorListener).setColor(colorValues[0]);
                }
            }

            @Override
            public void onDeselected() {
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(currentColor);
                }
            }
        };
        // The remaining five listeners repeat the white one and differ only in the index k passed
        // to colorItems.get(k) and colorValues[k].
        itemBlack.listener=new Tab.TabListener() {
            @Override
            public void onSelected() {
                deselectOthers(OverlayPanel.this, colorItems.get(1));
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(colorValues[1]);
                }
            }

            @Override
            public void onDeselected() {
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(currentColor);
                }
            }
        };
        itemBlue.listener=new Tab.TabListener() {
            @Override
            public void onSelected() {
                deselectOthers(OverlayPanel.this, colorItems.get(2));
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(colorValues[2]);
                }
            }

            @Override
            public void onDeselected() {
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(currentColor);
                }
            }
        };
        itemGreen.listener=new Tab.TabListener() {
            @Override
            public void onSelected() {
                deselectOthers(OverlayPanel.this, colorItems.get(3));
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(colorValues[3]);
                }
            }

            @Override
            public void onDeselected() {
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(currentColor);
                }
            }
        };
        itemYello.listener=new Tab.TabListener() {
            @Override
            public void onSelected() {
                deselectOthers(OverlayPanel.this, colorItems.get(4));
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(colorValues[4]);
                }
            }

            @Override
            public void onDeselected() {
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(currentColor);
                }
            }
        };
        itemRed.listener=new Tab.TabListener() {
            @Override
            public void onSelected() {
                deselectOthers(OverlayPanel.this, colorItems.get(5));
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(colorValues[5]);
                }
            }

            @Override
            public void onDeselected() {
                if(colorListener!=null){
                    ((ImgAnalyseColorCallback) colorListener).setColor(currentColor);
                }
            }
        };
        // Clicks that DebouncedClickListener classes as repeated are ignored. Accepted ones go to
        // clickListener when it is set.
        btnLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onRepeatedClick(View v) {

            }

            @Override
            public void onAcceptedClick(View v) {
                if(clickListener!=null){
                    clickListener.onClick(v);
                }
            }
        });

        return view;
    }
    /**
     * Set by the owner of the panel; it receives accepted clicks on the button layout and may be
     * null.
     */
    public View.OnClickListener clickListener;
    // Clears the selection of every selected tab except the given one.
    public static void deselectOthers(OverlayPanel panel, Tab item){
        // Tabs are matched by tabIndex, not by identity, so every tab needs a distinct index. A
        // null item clears every selected tab, and only tabs that are already selected get
        // setSelected(false).
        for (Tab i:panel.colorItems) {
            if(item!=null&&item.tabIndex==i.tabIndex){
                continue;
            }
            if(i.selected){
                i.setSelected(false);
            }
        }
    }

    /**
     * Declares no methods, so the color callback itself comes from the type the listeners cast to.
     */
    public interface ColorListener{
    }
    public ColorListener colorListener;
    public LinearLayout tabGroup;
    public LinearLayout btnLayout;
    /**
     * Six ints filled in createView; index k holds the color of colorItems.get(k).
     */
    public int[] colorValues;
    public int currentColor;
    public List<Tab> colorItems;
    /**
     * The constructor only passes the context up. The view-related fields stay null, and
     * currentColor stays 0, until createView runs.
     */
    public OverlayPanel(Context context) {
        super(context);
    }
}
