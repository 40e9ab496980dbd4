package app.setting.dialog;

import android.view.View;

import com.mitezo.uti120_mob.setting.SettingActy;
import app.widget.movable.DebouncedClickListener;

/**
 * ItemClick - 距离设置
 */
public class SentDistanceClickListener extends DebouncedClickListener {

    public final SettingActy settingActy;

    public SentDistanceClickListener(SettingActy settingActy) {
        this.settingActy = settingActy;
    }

    @Override
    public void onRepeatedClick(View v) {
    }

    @Override
    public void onAcceptedClick(View v) {
        // The callback overrides no methods, so no settings row is updated when this dialog
        // changes anything.
        DistantPanel.DistantPanelCallback callback = new DistantPanel.DistantPanelCallback() {};

        DistanceDialog dialog = new DistanceDialog();
        dialog.callback = null;
        dialog.callback = callback ;
        dialog.a(settingActy.g(),"item_SentDistance");
    }
}
