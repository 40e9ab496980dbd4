/*
 * Opens a SelectorDialog when a click passes DebouncedClickListener's filtering. The selection
 * listener stores the chosen bean as the config's hot unit and shows the resulting unit name on
 * the activity's unitItem row.
 */
package app.setting.dialog;

import android.view.View;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.SelectorBean;
import com.mitezo.uti120_mob.setting.SettingActy;

import app.widget.movable.DebouncedClickListener;
import app.widget.movable.SelectorList;

public class UnitItemClickListener extends DebouncedClickListener {

    public final SettingActy activity;

    public UnitItemClickListener(SettingActy activity) {
        this.activity = activity;
    }

    @Override
    public void onRepeatedClick(View v) {}

    @Override
    public void onAcceptedClick(View v) {
        SelectorList.OnSelectListener selectListener = new SelectorList.OnSelectListener() {

            @Override
            public void onSelect(SelectorBean bean) {
                MyApp.instance.getConfig().updateHotUnit(bean);
                // Reads the name back from the config after updateHotUnit, so the row shows what
                // the config holds rather than the picked bean directly.
                activity.unitItem.setValue(MyApp.instance.getConfig().mHotUnitBean.name);
            }

        };

        SelectorDialog fragment = new SelectorDialog();
        fragment.listener = selectListener;
        // LangItemClickListener uses the same fragment tag.
        fragment.show(activity.getSupportFragmentManager(), "HotAlarmDialog");
    }

}
