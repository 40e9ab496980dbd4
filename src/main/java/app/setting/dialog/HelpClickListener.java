/*
 * Opens HelpActy from the settings activity on an accepted click, using settingActy.self as the
 * Intent's context. onRepeatedClick does nothing, so only accepted clicks start the activity.
 */
package app.setting.dialog;

import android.content.Intent;
import android.view.View;

import com.mitezo.uti120_mob.setting.HelpActy;
import com.mitezo.uti120_mob.setting.SettingActy;
import app.widget.movable.DebouncedClickListener;

/**
 * 帮助界面
 */
public class HelpClickListener extends DebouncedClickListener {

    public final SettingActy settingActy;

    public HelpClickListener(SettingActy settingActy) {
        this.settingActy = settingActy;
    }

    @Override
    public void onRepeatedClick(View v) {
    }

    @Override
    public void onAcceptedClick(View v) {
        Intent intent = new Intent(settingActy.self , HelpActy.class);
        settingActy.startActivity(intent);
    }
}
