/*
 * On an accepted click, shows TempMarkDialog with a listener that sets the mark row on SettingActy
 * to On or Off, from the bean's isMarkOpen result. TempMarkDialog copies the listener into its
 * TempMarkView in onCreateDialog, so it has to be assigned before show, as done here. After that,
 * each switch change in the view updates the row.
 */
package app.setting.dialog;

import android.view.View;

import app.util.key.StringKey;
import app.widget.movable.DebouncedClickListener;
import app.util.AppUtils;
import com.mitezo.uti120_mob.beans.TempMarkBean;
import com.mitezo.uti120_mob.setting.SettingActy;

/**
 * ItemClick - 温度标记设置
 */
public class HotMarkClickListener extends DebouncedClickListener {

    public final SettingActy settingActy;

    public HotMarkClickListener(SettingActy settingActy) {
        this.settingActy = settingActy;
    }

    @Override
    public void onRepeatedClick(View v) {
    }

    @Override
    public void onAcceptedClick(View v) {
        TempMarkView.MarkChangeListener listener = new TempMarkView.MarkChangeListener() {
            @Override
            public void onMarkChanged(TempMarkBean mTempMarkBean) {
                if ( !mTempMarkBean.isMarkOpen() ){
                    settingActy.markItem.setValue( AppUtils.getString(1 , StringKey.set_tmpMart_valueOff));
                } else {
                    settingActy.markItem.setValue( AppUtils.getString(1 , StringKey.set_tmpMart_valueOn));
                }
            }
        };

        TempMarkDialog dialog = new TempMarkDialog();
        dialog.markListener = listener;
        dialog.show(settingActy.getSupportFragmentManager(), "HotMarkDialog");
    }
}
