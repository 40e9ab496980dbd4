/*
 * Tab listener that opens SettingActy through an explicit intent each time its tab is selected;
 * deselecting the tab has no effect.
 */
package app.main;

import android.content.Intent;

import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.setting.SettingActy;

public class OpenSettingsListener implements Tab.TabListener {
    public final MainActivity activity;

    public OpenSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        Intent intent = new Intent(activity, SettingActy.class);
        activity.startActivity(intent);
    }

    @Override
    public void onDeselected() {
    }
}
