/*
 * On an accepted click, shows CalibrationDialog, which holds the about view, under the tag
 * VersionDialog. Repeated clicks do nothing, and each accepted click builds a new dialog instance.
 */
package app.setting.dialog;

import android.view.View;

import com.mitezo.uti120_mob.setting.SettingActy;
import app.widget.movable.DebouncedClickListener;

/**
 * ItemClick - 软件版本
 */
public class VersionClickListener extends DebouncedClickListener {

    public final SettingActy settingActy;

    public VersionClickListener(SettingActy settingActy) {
        this.settingActy = settingActy;
    }

    @Override
    public void onRepeatedClick(View v) {
    }

    @Override
    public void onAcceptedClick(View v) {

        CalibrationDialog dialog = new CalibrationDialog();
        dialog.show(settingActy.getSupportFragmentManager(), "VersionDialog");
    }
}
