/*
 * Closes the SettingActy it holds when clicked, by calling finish on it.
 */
package app.setting.dialog;

import android.view.View;

import com.mitezo.uti120_mob.setting.SettingActy;

/**
 * ClickListener - finish the Acty
 */
public class FinishClickListener implements View.OnClickListener {
    public final SettingActy settingActy;

    public FinishClickListener(SettingActy settingActy) {
        this.settingActy = settingActy;
    }

    @Override
    public void onClick(View view) {
        settingActy.finish();
    }
}
