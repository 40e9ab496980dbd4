/*
 * Opens a UnitDialogFragment when a click passes DebouncedClickListener's filtering. The attached
 * selection listener writes the chosen bean into the config's language and then refreshes the
 * settings activity's screen.
 */
package app.setting.dialog;

import android.view.View;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.SelectorBean;
import com.mitezo.uti120_mob.setting.SettingActy;

import app.widget.movable.DebouncedClickListener;
import app.widget.movable.SelectorList;

public class LangItemClickListener extends DebouncedClickListener {

    public final SettingActy activity;

    public LangItemClickListener(SettingActy activity) {
        this.activity = activity;
    }

    @Override
    public void onRepeatedClick(View v) {}

    @Override
    public void onAcceptedClick(View v) {
        SelectorList.OnSelectListener selectListener = new SelectorList.OnSelectListener() {

            @Override
            public void onSelect(SelectorBean bean) {
                MyApp.instance.getConfig().updateLangBean(bean);
                // Refreshes only after the config is updated, so the redrawn screen reflects the
                // new language.
                SettingActy.refreshScreen(activity);
            }

        };

        UnitDialogFragment fragment = new UnitDialogFragment();
        fragment.selectListener = selectListener;
        // UnitItemClickListener uses the same fragment tag for its dialog.
        fragment.show(activity.getSupportFragmentManager(), "HotAlarmDialog");
    }

}
