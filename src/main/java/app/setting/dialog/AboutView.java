/*
 * Builds a read-only page listing app version, firmware version, module name and serial number as
 * four 50 dp rows under a title bar. PageView's constructor calls createView first, which creates
 * the rows and title bar with fixed Chinese titles. The constructor body then replaces those
 * titles with localized text and sets the values again from the config's model info.
 */
package app.setting.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;

import app.util.key.StringKey;
import app.widget.movable.PageView;
import app.widget.movable.TitleBar;
import app.util.AppUtils;

public class AboutView extends PageView {

    /**
     * These fields are assigned inside createView, which runs during the super constructor;
     * because they have no initializer, Java does not reset them afterwards, and adding "= null"
     * would wipe them.
     */
    public LinearLayout contentContainer;
    public LinearLayout header;
    public SettingItemView appVersionItem;
    public SettingItemView firmwareItem;
    public SettingItemView modelItem;
    public SettingItemView serialItem;

    public TitleBar titleBar;


    public int tapCount = 0;


    public AboutView(Context context) {
        super(context);
        // firmwareItem and titleBar are already set here because createView ran inside
        // super(context).
        firmwareItem.view.setOnClickListener(new CalibrationTapListener(this, 1500L));
        // getString with a StringKey gives the localized title that replaces the fixed Chinese one
        // set in createView.
        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_about_title));
        appVersionItem.title.setText(AppUtils.getString(1, StringKey.set_about_appVer));
        appVersionItem.setValue(AppUtils.getVersionName(context));

        firmwareItem.title.setText(AppUtils.getString(1, StringKey.set_about_modVer));
        firmwareItem.setValue(getFirmwareVersion());

        modelItem.title.setText(AppUtils.getString(1, StringKey.set_about_modName));
        modelItem.setValue(MyApp.instance.getConfig().mModelInfoBean.mProductName);

        serialItem.title.setText(AppUtils.getString(1, StringKey.set_about_modSer));
        serialItem.setValue(MyApp.instance.getConfig().mModelInfoBean.mSerialNumber);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.com_layout_acty,null);
        contentContainer =view.findViewById(R.id.lay_container);
        header =view.findViewById(R.id.header);

        // One params object gives every row full width and a height of 50 dp converted to pixels.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context,50.0F));

        appVersionItem = new SettingItemView(context);
        appVersionItem.title.setText("App 版本");
        appVersionItem.setValue(AppUtils.getVersionName(context));
        appVersionItem.setLeftIconVisible(false);
        appVersionItem.setValueEditVisible(false);
        appVersionItem.setValueTextVisible(true);

        firmwareItem = new SettingItemView(context);
        firmwareItem.title.setText("固件版本");
        firmwareItem.setValue(getFirmwareVersion());
        firmwareItem.setLeftIconVisible(false);
        firmwareItem.setValueEditVisible(false);
        firmwareItem.setValueTextVisible(true);

        modelItem = new SettingItemView(context);
        modelItem.title.setText("模组名称");
        modelItem.setValue(MyApp.instance.getConfig().mModelInfoBean.mProductName);
        modelItem.setLeftIconVisible(false);
        modelItem.setValueEditVisible(false);
        modelItem.setValueTextVisible(true);

        serialItem = new SettingItemView(context);
        serialItem.title.setText("序列号");
        serialItem.setValue(MyApp.instance.getConfig().mModelInfoBean.mSerialNumber);
        serialItem.setLeftIconVisible(false);
        serialItem.setValueEditVisible(false);
        serialItem.setValueTextVisible(true);

        contentContainer.addView(appVersionItem.view, rowParams);
        contentContainer.addView(firmwareItem.view, rowParams);
        contentContainer.addView(modelItem.view, rowParams);
        contentContainer.addView(serialItem.view, rowParams);

        titleBar = new TitleBar(context);
        header.addView(titleBar.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleBar.titleText.setText("版本信息");
        titleBar.backButton.setOnClickListener(new CalibrationNoopClickListener(this));
        // GONE rather than INVISIBLE, so the hidden right button takes no space.
        titleBar.rightButton.setVisibility(View.GONE);
        return view;
    }

    public final String getFirmwareVersion(){
        try {
            String info = MyApp.instance.getConfig().mModelInfoBean.mVersionName;
            // split takes a regex, so the dot must be escaped; a bare "." would match every
            // character.
            String[] parts = info.split("\\.");
            return parts[0]+"."+parts[1]+"."+parts[2];
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

}
