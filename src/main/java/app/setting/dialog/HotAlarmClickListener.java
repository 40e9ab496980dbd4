/*
 * Opens TempPanelDialog from the settings page, under the tag HotAlarmDialog. Its callback keeps
 * the alarm row on SettingActy in step with the bean, showing On or Off after each reported
 * change. The callback is assigned before show, and repeated clicks do nothing.
 */
package app.setting.dialog;

import android.view.View;

import app.util.key.StringKey;
import app.widget.movable.DebouncedClickListener;
import app.util.AppUtils;
import com.mitezo.uti120_mob.beans.TempMarkBean;
import com.mitezo.uti120_mob.setting.SettingActy;

/**
 * ItemClick - 发热报警设置
 */
public class HotAlarmClickListener extends DebouncedClickListener {

    public final SettingActy settingActy;

    public HotAlarmClickListener(SettingActy settingActy) {
        this.settingActy = settingActy;
    }

    @Override
    public void onRepeatedClick(View v) {
    }

    /**
     * Builds a callback that keeps the alarm row's On/Off label in step with the bean, then shows
     * TempPanelDialog under the tag "HotAlarmDialog".
     */
    @Override
    public void onAcceptedClick(View v) {

        TempPanel.TempPanelCallback callback = new TempPanel.TempPanelCallback() {
            @Override
            public void onAlarmChanged(TempMarkBean mTempMarkBean) {
                    // The label follows only the almarmAble flag of the bean passed in. No other
                    // field of the bean is shown on the row.
                    if ( !mTempMarkBean.almarmAble ){
                        settingActy.alarmItem.setValue( AppUtils.getString(1 , StringKey.set_tmpMart_valueOff));
                    } else {
                        settingActy.alarmItem.setValue( AppUtils.getString(1 , StringKey.set_tmpMart_valueOn));
                    }
            }
        };

        TempPanelDialog dialog = new TempPanelDialog();
        dialog.callback = callback;
        dialog.show(settingActy.getSupportFragmentManager(), "HotAlarmDialog");
    }
}
