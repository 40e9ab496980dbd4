/*
 * Writes the alarm switch state straight into the config's mTempMarkBean on every toggle, without
 * going through validate. It then hands that same shared bean to the panel's callback when one is
 * set.
 */
package app.setting.dialog;

import android.widget.CompoundButton;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.TempMarkBean;

public class TempAlarmCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final TempPanel panel;

    public TempAlarmCheckListener(TempPanel tempPanel) {
        panel = tempPanel;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MyApp.instance.getConfig().mTempMarkBean.almarmAble = isChecked;

        if (null != panel.callback) {
            TempMarkBean bean = MyApp.instance.getConfig().mTempMarkBean;
            panel.callback.onAlarmChanged(bean);
        }
    }

}
