/*
 * Builds the temperature alarm page: a title bar plus three 50dp rows, an on/off switch and
 * editable maximum and minimum fields seeded from the config's mTempMarkBean. The switch writes to
 * the config at once through TempAlarmCheckListener and reports through callback. The limits are
 * stored only when validate runs, which TempSetClickListener triggers from the dialog's back
 * button. createView runs inside the base constructor, so the constructor can then replace the
 * fixed titles with localized strings.
 */
package app.setting.dialog;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.TempMarkBean;

import app.util.key.StringKey;
import app.widget.movable.PageView;
import app.widget.movable.TitleBar;
import app.util.AppUtils;

public class TempPanel extends PageView {

    public TitleBar titleBar;
    public LinearLayout container;
    public SettingItemView switchPanel;
    public SettingItemView maxPanel;
    public SettingItemView minPanel;
    public LinearLayout header;

    /**
     * Set by TempPanelDialog after construction and read on each toggle; a null callback just
     * skips notification.
     */
    public TempPanelCallback callback;

    public interface TempPanelCallback {
        void onAlarmChanged(TempMarkBean bean);
    }

    public TempPanel(Context context) {
        super(context);
        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_tmpAlarm_title));
        switchPanel.title.setText(AppUtils.getString(1, StringKey.set_tmpAlarm_title));
        switchPanel.toggle.setChecked(MyApp.instance.getConfig().mTempMarkBean.almarmAble);
        maxPanel.title.setText(AppUtils.getString(1, StringKey.set_tmpAlarm_max));
        minPanel.title.setText(AppUtils.getString(1, StringKey.set_tmpAlarm_min));
        // Attached after setChecked above, so loading the stored state is neither written back nor
        // reported.
        switchPanel.toggle.setOnCheckedChangeListener(new TempAlarmCheckListener(this));
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.com_layout_acty, null);
        container = view.findViewById(R.id.lay_container);
        header = view.findViewById(R.id.header);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 50));

        switchPanel = new SettingItemView(context);
        switchPanel.title.setText("温度预警");
        switchPanel.valueText.setText(" ");
        switchPanel.valueEdit.setText(" ");
        switchPanel.setLeftIconVisible(false);
        switchPanel.setToggleMode(true);
        // Larger title text for the switch row than the two value rows.
        switchPanel.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);

        maxPanel = new SettingItemView(context);
        // The signed and decimal flags allow limits such as -10.5.
        maxPanel.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        maxPanel.setLeftIconVisible(false);
        maxPanel.setValueEditVisible(true);
        maxPanel.title.setText("温度预警最大值");
        double valueMax = MyApp.instance.getConfig().mTempMarkBean.almarmMax;
        // Shown through double concatenation, so a stored 40 displays as "40.0".
        maxPanel.setValue(valueMax + "");

        minPanel = new SettingItemView(context);
        minPanel.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        minPanel.setLeftIconVisible(false);
        minPanel.setValueEditVisible(true);
        minPanel.title.setText("温度预警最小值");
        double valueMin = MyApp.instance.getConfig().mTempMarkBean.almarmMin;
        minPanel.setValue(valueMin + "");

        container.addView(switchPanel.view, lp);
        container.addView(maxPanel.view, lp);
        container.addView(minPanel.view, lp);

        titleBar = new TitleBar(context);
        header.addView(titleBar.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        titleBar.titleText.setText("高低温报警");
        // Placeholder back handler; TempPanelDialog replaces it.
        titleBar.backButton.setOnClickListener(new TempTitleClickListener(this));
        titleBar.rightButton.setVisibility(View.GONE);
        return view;
    }

    // Stores the limits only when the maximum is above the minimum
    public boolean validate() {
        try {
            // Double.valueOf throws on empty or non-numeric text, and the catch turns that into
            // false.
            double max = Double.valueOf(maxPanel.getInput());
            double min = Double.valueOf(minPanel.getInput());
            // Equal limits fail as well: max 30 with min 30 returns false and changes nothing. Max
            // 38.5 with min 35 stores both values together.
            if (max > min) {
                MyApp.instance.getConfig().mTempMarkBean.almarmMax = max;
                MyApp.instance.getConfig().mTempMarkBean.almarmMin = min;
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
