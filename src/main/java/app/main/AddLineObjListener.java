/*
 * When its tab is selected, builds a pressable view with the line drawable and a fixed-size
 * DataObj of type 2, placed at one third of the screen width and one quarter of the screen height,
 * and hands both to the thermal view's onMarkDropped. Deselecting does nothing.
 */
package app.main;

import android.view.View;

import app.util.AppUtils;
import app.widget.movable.PressableView;
import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;

/**
 * 添加线标记，设置：左，右，上，下，是否固定大小，白色背景，类型。
 */
public class AddLineObjListener implements Tab.TabListener {
    public final MainActivity activity;

    public AddLineObjListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        View tempView = new PressableView(activity);
        tempView.setBackground(activity.getDrawable(R.drawable.shap_obj_line));
        DataObj dataObj = new DataObj();
        // Integer division sets the start point: on a 1080 by 1920 screen, left is 360 and top is
        // 480, so right becomes 440 and bottom 560.
        dataObj.left = AppUtils.getScreenWidth(activity.self) / 3;
        dataObj.top = AppUtils.getScreenHeight(activity.self) / 4;
        dataObj.right = dataObj.left + 80;
        dataObj.bottom = dataObj.top + 80;
        dataObj.isFixedSize = true;
        dataObj.whitebg = false;
        dataObj.type = 2;
        if (activity.thermalView != null) {
            activity.thermalView.onMarkDropped(tempView, dataObj);
        }
    }

    @Override
    public void onDeselected() {
    }
}
