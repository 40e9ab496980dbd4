/*
 * Writes the Min switch state into the app-wide TempMarkBean, then passes that same bean to the
 * owning TempMarkView's listener. It also runs when BaseMarkSwitchListener changes the Min switch
 * in code.
 */
package app.setting.dialog;

import android.widget.CompoundButton;

import com.mitezo.uti120_mob.MyApp;

/**
 * Listener: Switch Mark Min
 * 最低温标记：选择温度，属性更改，并通知Setting页
 */
public class MinMarkSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final TempMarkView markView;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        MyApp.instance.getConfig().mTempMarkBean.markAble_Min = isChecked;

        // Notify Settings
        if ( markView.listener != null ){
            markView.listener.onMarkChanged( MyApp.instance.getConfig().mTempMarkBean );
        }
    }

    public MinMarkSwitchListener(TempMarkView markView) {
        this.markView = markView;
    }
}
