/*
 * Opens DistanceDialog from the settings page, under the tag item_SentDistance. Its callback
 * writes each reported distance into the distance row of SettingActy. Repeated clicks do nothing,
 * and each accepted click builds a new dialog.
 */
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
        // Like the other rows, the distance row shows the stored value after each back press.
        DistantPanel.DistantPanelCallback callback = new DistantPanel.DistantPanelCallback() {
            @Override
            public void onValueChanged(float value) {
                // Joining the float with a string keeps its decimal part, so 2f shows as 2.0 and
                // 1.5f as 1.5.
                settingActy.distantItem.setValue(value + "");
            }
        };

        DistanceDialog dialog = new DistanceDialog();
        dialog.callback = callback ;
        dialog.show(settingActy.getSupportFragmentManager(), "item_SentDistance");
    }
}
