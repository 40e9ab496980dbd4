/*
 * Builds the temperature mark settings page: a title bar over switch rows for the master mark
 * switch and for the max, min, average and center marks. createView creates the rows and the title
 * bar. The constructor then sets the localized titles, loads each switch from the shared
 * TempMarkBean and attaches one listener per switch. Those listeners write the bean and call
 * listener, which the owning dialog sets after construction. Flipping the master switch drives the
 * other four switches through BaseMarkSwitchListener.
 */
package app.setting.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util.key.StringKey;
import app.widget.movable.PageView;
import app.widget.movable.TitleBar;
import app.util.AppUtils;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.TempMarkBean;

/**
 * View -> Temp Mark Setting Page
 */
public class TempMarkView extends PageView {

    public LinearLayout container ;
    public LinearLayout headerLayout ;
    public TitleBar titleBar ;

    /**
     * The master switch; BaseMarkSwitchListener copies its state to the four switches below.
     */
    public SettingItemView baseItem ;
    public SettingItemView maxItem ;
    public SettingItemView minItem ;
    /**
     * Its switch is still set and read by BaseMarkSwitchListener, so markAble_Avg follows the
     * master switch.
     */
    public SettingItemView avgItem ;
    public SettingItemView centItem ;
    /**
     * Set by the owner after construction and null until then; the switch listeners skip it while
     * it is null.
     */
    public MarkChangeListener listener ;

    public TempMarkView(Context context) {
        // The body uses titleBar and the items right after this call, and they are assigned only
        // in createView, so createView must already have run inside super.
        super(context);

        // These localized strings replace the fixed Chinese titles set in createView.
        titleBar.titleText.setText( AppUtils.getString(1 , StringKey.set_tmpMart_title));
        baseItem.title.setText( AppUtils.getString(1 , StringKey.set_tmpMart_title) );
        baseItem.valueText.setText(" ");   baseItem.valueEdit.setText(" ");
        // Switch states are loaded before any change listener is attached, so these setChecked
        // calls neither write the bean nor notify anyone.
        baseItem.toggle.setChecked( MyApp.instance.getConfig().mTempMarkBean.markAble_Base );
        maxItem.title.setText( AppUtils.getString(1 , StringKey.set_tmpMart_max) );
        maxItem.valueText.setText(" ");   maxItem.valueEdit.setText(" ");
        maxItem.toggle.setChecked( MyApp.instance.getConfig().mTempMarkBean.markAble_Max );
        minItem.title.setText( AppUtils.getString(1 , StringKey.set_tmpMart_min) );
        minItem.valueText.setText(" ");   minItem.valueEdit.setText(" ");
        minItem.toggle.setChecked( MyApp.instance.getConfig().mTempMarkBean.markAble_Min );
        avgItem.title.setText( AppUtils.getString(1 , StringKey.set_tmpMart_avg) );
        avgItem.valueText.setText(" ");   avgItem.valueEdit.setText(" ");
        avgItem.toggle.setChecked( MyApp.instance.getConfig().mTempMarkBean.markAble_Avg );
        centItem.title.setText( AppUtils.getString(1 , StringKey.set_tmpMart_cent) );
        centItem.valueText.setText(" ");   centItem.valueEdit.setText(" ");
        centItem.toggle.setChecked( MyApp.instance.getConfig().mTempMarkBean.markAble_Cent );

        // Attached last; from here on, every change to a switch, by the user or in code, updates
        // its flag in the shared bean.
        baseItem.toggle.setOnCheckedChangeListener(new BaseMarkSwitchListener(this));
        maxItem.toggle.setOnCheckedChangeListener(new MaxMarkSwitchListener(this));
        minItem.toggle.setOnCheckedChangeListener(new MinMarkSwitchListener(this));
        avgItem.toggle.setOnCheckedChangeListener(new AvgMarkSwitchListener(this));
        centItem.toggle.setOnCheckedChangeListener(new CentMarkSwitchListener(this));
    }

    @Override
    public View createView() {

        // Inflated without a parent; the rows go into lay_container and the title bar into header.
        View rootView = LayoutInflater.from(context).inflate(R.layout.com_layout_acty , null);
        this.container = rootView.findViewById(R.id.lay_container);
        this.headerLayout = rootView.findViewById(R.id.header);
        // Every row gets full width and a fixed height of AppUtils.dpToPx(context, 50).
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context , 50));

        // Setting Items -> Initialize
        baseItem = new SettingItemView( this.context );
        // The constructor later overwrites this text; only the 25 dip text size set below stays.
        baseItem.title.setText( "温度标记" );
        baseItem.valueText.setText(" ");   baseItem.valueEdit.setText(" ");
        baseItem.setLeftIconVisible( false );
        baseItem.setToggleMode( true );
        baseItem.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 25);

        maxItem = new SettingItemView( this.context );
        maxItem.title.setText( "标记最高温" );
        maxItem.valueText.setText(" ");   maxItem.valueEdit.setText(" ");
        maxItem.setLeftIconVisible( false );
        maxItem.setToggleMode( true );

        minItem = new SettingItemView( this.context );
        minItem.title.setText( "标记最低温" );
        minItem.valueText.setText(" ");   minItem.valueEdit.setText(" ");
        minItem.setLeftIconVisible( false );
        minItem.setToggleMode( true );

        avgItem = new SettingItemView( this.context );
        avgItem.title.setText( "分析对象平均温" );
        avgItem.valueText.setText(" ");   avgItem.valueEdit.setText(" ");
        avgItem.setLeftIconVisible( false );
        avgItem.setToggleMode( true );

        centItem = new SettingItemView( this.context );
        centItem.title.setText( "中心点温度" );
        centItem.valueText.setText(" ");   centItem.valueEdit.setText(" ");
        centItem.setLeftIconVisible( false );
        centItem.setToggleMode( true );

        // baseItem 与 avgItem 不加入列表
        container.addView(maxItem.view , itemLayoutParams );
        container.addView(minItem.view , itemLayoutParams );
        container.addView(centItem.view , itemLayoutParams );

        // Title
        titleBar = new TitleBar( this.context );
        headerLayout.addView( titleBar.view , ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        titleBar.titleText.setText( "温度标记" );
        // Placeholder only; TempMarkDialog replaces it with RateCloseListener after construction.
        titleBar.backButton.setOnClickListener(new TempMarkNoopClickListener(this));
        titleBar.rightButton.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Each switch listener passes the shared config bean itself here, not a copy.
     */
    public interface MarkChangeListener {
        void onMarkChanged( TempMarkBean mTempMarkBean );
    }
}
