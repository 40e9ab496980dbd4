/*
 * Applies the master mark switch to the four per-mark switches of a TempMarkView. It then copies
 * their resulting states into the shared TempMarkBean and reports the bean to the view's listener
 * once more.
 */
package app.setting.dialog;

import android.widget.CompoundButton;

import com.mitezo.uti120_mob.MyApp;

/**
 * Listener: Switch Mark Base
 * 基本设置：选择温度，属性更改，并通知Setting页
 */
public class BaseMarkSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final TempMarkView markView;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        MyApp.instance.getConfig().mTempMarkBean.markAble_Base = isChecked;
        // Each setChecked that really changes a switch fires that switch's own listener, which
        // writes its flag and notifies too. Unchanged switches fire nothing. Example: turning base
        // off with max on and min off gives one extra notification for max and none for min,
        // before the final one below.
        markView.maxItem.toggle.setChecked(isChecked);
        markView.minItem.toggle.setChecked(isChecked);
        markView.avgItem.toggle.setChecked(isChecked);
        markView.centItem.toggle.setChecked(isChecked);

        // Apply State Change
        MyApp.instance.getConfig().mTempMarkBean.markAble_Max = markView.maxItem.isToggleOn();
        MyApp.instance.getConfig().mTempMarkBean.markAble_Min = markView.minItem.isToggleOn();
        MyApp.instance.getConfig().mTempMarkBean.markAble_Avg = markView.avgItem.isToggleOn();
        MyApp.instance.getConfig().mTempMarkBean.markAble_Cent = markView.centItem.isToggleOn();

        // Notify Settings
        if ( markView.listener != null ){
            markView.listener.onMarkChanged( MyApp.instance.getConfig().mTempMarkBean );
        }
    }

    public BaseMarkSwitchListener(TempMarkView markView) {
        this.markView = markView;
    }
}
