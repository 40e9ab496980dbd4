/*
 * Builds the settings screen: a title bar with a back action and eight tappable rows for language,
 * unit, mark, alarm, send rate, distance, help and about. onCreate creates each row with its
 * icons, adds the rows to the container, attaches a click listener that receives this activity,
 * and then fills in titles and values. refreshItems rereads the localized titles and the current
 * values from MyApp's config, and refreshScreen lets outside code rerun it after a setting
 * changes.
 */
package com.mitezo.uti120_mob.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util.AppUtils;
import app.main.PermissionActivity;
import app.util.key.StringKey;
import app.setting.dialog.FinishClickListener;
import app.setting.dialog.HelpClickListener;
import app.setting.dialog.HotAlarmClickListener;
import app.setting.dialog.HotMarkClickListener;
import app.setting.dialog.LangItemClickListener;
import app.setting.dialog.UnitItemClickListener;
import app.setting.dialog.SentDistanceClickListener;
import app.setting.dialog.SentRationClickListener;
import app.setting.dialog.SettingItemView;
import app.setting.dialog.VersionClickListener;
import app.widget.movable.TitleBar;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;

public class SettingActy extends PermissionActivity {
    /**
     * Holds the rows in the order they are added.
     */
    public LinearLayout container;
    public TitleBar titleBar;

    /**
     * Each row exposes view, title, valueText and valueEdit, all written by refreshItems.
     */
    public SettingItemView languageItem;
    public SettingItemView unitItem;
    public SettingItemView alarmItem;
    public SettingItemView markItem;
    public SettingItemView sendRateItem;
    public SettingItemView distantItem;
    public SettingItemView helpItem;
    public SettingItemView aboutItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must supply lay_container, header and bottom.
        setContentView(R.layout.com_layout_acty);
        container = findViewById(R.id.lay_container);
        View bottom = findViewById(R.id.bottom);
        LinearLayout header = findViewById(R.id.header);

        // hide bottom
        bottom.setVisibility(View.GONE);

        // add header
        titleBar = new TitleBar(this);
        header.addView(titleBar.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleBar.backButton.setOnClickListener(new FinishClickListener(SettingActy.this));
        titleBar.rightButton.setVisibility(View.GONE);

        // add item
        languageItem = new SettingItemView(this);
        // Every row gets its own icon plus the same trailing ic_right icon.
        languageItem.setIcons(getDrawable(R.drawable.ic_setting_langu), getDrawable(R.drawable.ic_right));

        unitItem = new SettingItemView(this);
        unitItem.setIcons(getDrawable(R.drawable.ic_setting_hot_unit), getDrawable(R.drawable.ic_right));

        markItem = new SettingItemView(this);
        markItem.setIcons(getDrawable(R.drawable.ic_mark), getDrawable(R.drawable.ic_right));

        alarmItem = new SettingItemView(this);
        alarmItem.setIcons(getDrawable(R.drawable.ic_setting_hot_warm), getDrawable(R.drawable.ic_right));

        sendRateItem = new SettingItemView(this);
        sendRateItem.setIcons(getDrawable(R.drawable.ic_setting_sendration), getDrawable(R.drawable.ic_right));

        distantItem = new SettingItemView(this);
        distantItem.setIcons(getDrawable(R.drawable.ic_setting_distant), getDrawable(R.drawable.ic_right));

        helpItem = new SettingItemView(this);
        helpItem.setIcons(getDrawable(R.drawable.ic_help), getDrawable(R.drawable.ic_right));

        aboutItem = new SettingItemView(this);
        aboutItem.setIcons(getDrawable(R.drawable.ic_setting_info), getDrawable(R.drawable.ic_right));

        // One params object, MATCH_PARENT wide and 50 dp high, is shared by all eight rows.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(SettingActy.this, 50));
        container.addView(languageItem.view, params);

        container.addView(unitItem.view, params);

        // Mark is added before alarm, so it comes first in the container whatever the field order.
        container.addView(markItem.view, params);

        container.addView(alarmItem.view, params);

        container.addView(sendRateItem.view, params);

        container.addView(distantItem.view, params);

        container.addView(helpItem.view, params);

        container.addView(aboutItem.view, params);

        languageItem.view.setOnClickListener(new LangItemClickListener(SettingActy.this));
        unitItem.view.setOnClickListener(new UnitItemClickListener(SettingActy.this));
        alarmItem.view.setOnClickListener(new HotAlarmClickListener(SettingActy.this));
        markItem.view.setOnClickListener(new HotMarkClickListener(SettingActy.this));
        sendRateItem.view.setOnClickListener(new SentRationClickListener(SettingActy.this));
        distantItem.view.setOnClickListener(new SentDistanceClickListener(SettingActy.this));
        helpItem.view.setOnClickListener(new HelpClickListener(SettingActy.this));
        aboutItem.view.setOnClickListener(new VersionClickListener(SettingActy.this));

        // Runs last, after every row exists, because refreshItems writes into all of them.
        refreshItems();
    }

    /**
     * Static wrapper around refreshItems for callers that hold the activity.
     */
    public static void refreshScreen(SettingActy act) {
        act.refreshItems();
    }

    /**
     * Rewrites every title and value from the current language strings and config; the rows must
     * already be built, or this throws NullPointerException.
     */
    public final void refreshItems() {
        /**
         * Refresh Values
         */
        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_title));

        languageItem.title.setText(AppUtils.getString(1, StringKey.set_lang));
        // Language, unit, send rate and distance go through setValue; mark and alarm set valueText
        // and valueEdit directly.
        languageItem.setValue(MyApp.instance.getConfig().mLangBean.name);

        unitItem.title.setText(AppUtils.getString(1, StringKey.set_tmpUnit));
        unitItem.setValue(MyApp.instance.getConfig().mHotUnitBean.name);

        markItem.title.setText(AppUtils.getString(1, StringKey.set_tmpMart));
        String valueStr = "";
        // Mark shows on or off from mTempMarkBean.isMarkOpen().
        if (MyApp.instance.getConfig().mTempMarkBean.isMarkOpen()) {
            valueStr = AppUtils.getString(1, StringKey.set_tmpMart_valueOn);
        } else {
            valueStr = AppUtils.getString(1, StringKey.set_tmpMart_valueOff);
        }

        markItem.valueText.setText(valueStr);
        markItem.valueEdit.setText(valueStr);

        alarmItem.title.setText(AppUtils.getString(1, StringKey.set_tmpAlarm));
        valueStr = "";
        // Alarm uses the same on/off strings, read from mTempMarkBean.almarmAble.
        if (MyApp.instance.getConfig().mTempMarkBean.almarmAble) {
            valueStr = AppUtils.getString(1, StringKey.set_tmpMart_valueOn);
        } else {
            valueStr = AppUtils.getString(1, StringKey.set_tmpMart_valueOff);
        }

        alarmItem.valueText.setText(valueStr);
        alarmItem.valueEdit.setText(valueStr);

        sendRateItem.title.setText(AppUtils.getString(1, StringKey.set_sendRate));
        // The numbers become text by string concatenation.
        sendRateItem.setValue(MyApp.instance.getConfig().mSRateBean.value + "");

        distantItem.title.setText(AppUtils.getString(1, StringKey.set_sendDistant_title));
        distantItem.setValue(MyApp.instance.getConfig().refDistant + "");

        helpItem.title.setText(AppUtils.getString(1, StringKey.set_help));
        // Help and about have no value, so both of their value fields are cleared.
        helpItem.valueText.setText("");
        helpItem.valueEdit.setText("");

        aboutItem.title.setText(AppUtils.getString(1, StringKey.set_about));
        aboutItem.valueText.setText("");
        aboutItem.valueEdit.setText("");
    }

}
