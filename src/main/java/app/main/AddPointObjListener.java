/*
 * Selecting the tab builds a point mark and passes it to the thermal view's onMarkDropped if that
 * view exists. The mark is a TextView with the point drawable and a fixed-size DataObj of type 1.
 * It is placed at one third of the screen width and one quarter of the screen height, with a
 * minimum width and height of 35 dp.
 */
package app.main;

import android.widget.TextView;

import app.util.AppUtils;
import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;

/**
 * 绘制点，设置：左，右，上，下，是否固定大小，白色背景，类型，最小宽高。
 */
public class AddPointObjListener implements Tab.TabListener {
    public final MainActivity activity;

    public AddPointObjListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        TextView tempView = new TextView(activity);
        tempView.setBackground(activity.getDrawable(R.drawable.shap_obj_point));
        DataObj dataObj = new DataObj();
        dataObj.left = AppUtils.getScreenWidth(activity.self) / 3;
        dataObj.top = AppUtils.getScreenHeight(activity.self) / 4;
        dataObj.right = dataObj.left + 80;
        dataObj.bottom = dataObj.top + 60;
        dataObj.isFixedSize = true;
        dataObj.whitebg = false;
        dataObj.type = 1;
        // The 35 dp minimum is converted to pixels through the app context, so it scales with
        // screen density, unlike the fixed 80 by 60 offsets above.
        dataObj.minwidth = AppUtils.dpToPx(activity.app, 35.0F);
        dataObj.minheight = AppUtils.dpToPx(activity.app, 35.0F);
        if (activity.thermalView != null) {
            activity.thermalView.onMarkDropped(tempView, dataObj);
        }
    }

    @Override
    public void onDeselected() {
    }
}
