/*
 * Selecting the tab builds a rectangle mark and passes it to onMarkDropped. It is a pressable view
 * with the rectangle drawable and a resizable DataObj of type 3. The mark sits at one third of the
 * screen width and one quarter of the screen height and measures 380 by 360. Nothing is created
 * when the activity has no thermal view.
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
 * 绘制矩形框，设置：左，右，上，下，是否固定大小，白色背景，类型。
 */
public class AddRectObjListener implements Tab.TabListener {
    public final MainActivity activity;

    public AddRectObjListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        if (activity.thermalView != null) {
            View tempView = new PressableView(activity);
            tempView.setBackground(activity.getDrawable(R.drawable.shap_obj_rect));
            DataObj dataObj = new DataObj();
            dataObj.left = AppUtils.getScreenWidth(activity.self) / 3;
            dataObj.top = AppUtils.getScreenHeight(activity.self) / 4;
            dataObj.right = dataObj.left + 380;
            dataObj.bottom = dataObj.top + 360;
            // Not fixed size, matching the oval mark and unlike the line and point marks.
            dataObj.isFixedSize = false;
            dataObj.whitebg = false;
            dataObj.type = 3;
            activity.thermalView.onMarkDropped(tempView, dataObj);
        }
    }

    @Override
    public void onDeselected() {
    }
}
