/*
 * Opens RateDialog with the config's current SRateBean and a listener for the pick. The listener
 * stores the picked bean back into the config and shows its value on the rate row. Repeated clicks
 * do nothing.
 */
package app.setting.dialog;

import android.view.View;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.SRateBean;
import com.mitezo.uti120_mob.setting.RateValuePicker;
import com.mitezo.uti120_mob.setting.SettingActy;
import app.widget.movable.DebouncedClickListener;

/**
 * ItemClick - 发射率设置
 */
public class SentRationClickListener extends DebouncedClickListener {

    public final SettingActy settingActy;

    public SentRationClickListener(SettingActy settingActy) {
        this.settingActy = settingActy;
    }

    @Override
    public void onRepeatedClick(View v) {
    }

    @Override
    public void onAcceptedClick(View v) {
        RateValuePicker.OnSelectedListener valueListener = new RateValuePicker.OnSelectedListener() {
            @Override
            public void onSelected(SRateBean bean) {
                // When MyApp.instance is null, the pick is dropped and the row keeps its old text.
                if (MyApp.instance != null) {
                    // The picked bean replaces the stored one outright, so the config then refers
                    // to the object the picker handed in.
                    MyApp.instance.getConfig().mSRateBean = bean;
                    settingActy.sendRateItem.setValue(""+MyApp.instance.getConfig().mSRateBean.value );
                }
            }
        };

        SRateBean mSRateBean = MyApp.instance.getConfig().mSRateBean;
        RateDialog dialog = new RateDialog();
        dialog.valueListener = valueListener;
        // The dialog gets the very bean object the config holds, not a copy.
        dialog.rate = mSRateBean;
        dialog.show(settingActy.getSupportFragmentManager(), "item_SentRation");
    }
}
