/*
 * When the temperature tab is selected, it resets rotation, shows the activity's views, and sets
 * up drawing with false. It then shows the tools panel only if temperature data exists. Otherwise
 * it hides the panel and tells the user with both a toast and a dialog. Deselection always hides
 * the tools panel.
 */
package app.tabbar;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.util.AppUtils;
import app.widget.movable.Tab;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

// 温度
public class TemperatureTabListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public TemperatureTabListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        // reset the rotation.
        owner.rotationTurns = 0;

        owner.setViewsVisible(true);
        // false here, where the region tab passes true.
        owner.initDrawView(false);

        // hasPlatData picks the branch. The else branch also hides the panel, so a panel left open
        // earlier is closed when there is no data.
        if (owner.hasPlatData) {
            ImgAnalyseActy.showToolsPanel(owner, true);
        } else {
            ImgAnalyseActy.showToolsPanel(owner, false);

            // The same message appears twice: briefly as a toast, and in a dialog that stays until
            // dismissed.
            AppUtils.showToast(owner.app, "无温度数据！");

            // Built on the activity rather than app, because a dialog needs an activity
            // window.
            AlertDialog.Builder builder = new AlertDialog.Builder(owner);
            builder.setTitle("温馨提示:");
            builder.setMessage("无温度数据！");
            // The handler is empty because AlertDialog dismisses itself when its positive button
            // is pressed.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create().show();
        }
    }

    @Override
    public void onDeselected() {
        ImgAnalyseActy.showToolsPanel(owner, false);
    }
}
