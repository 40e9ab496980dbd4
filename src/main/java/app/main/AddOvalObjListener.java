/*
 * On tab selection, creates a TextView with the oval drawable and a resizable DataObj of type 4,
 * anchored at one third of the screen width and one quarter of the screen height, and passes both
 * to the thermal view's onMarkDropped. Unlike the line and point listeners, nothing is built when
 * there is no thermal view.
 */
package app.main;

import android.widget.TextView;

import app.util.AppUtils;
import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;

/**
 * 绘制椭圆形（面），设置：左，右，上，下，是否固定大小，白色背景，类型。
 */
public class AddOvalObjListener implements Tab.TabListener {
    public final MainActivity activity;

    public AddOvalObjListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        if (activity.thermalView != null) {
            TextView tempView = new TextView(activity);
            tempView.setBackground(activity.getDrawable(R.drawable.shap_obj_oval));
            DataObj dataObj = new DataObj();
            dataObj.left = AppUtils.getScreenWidth(activity.self) / 3;
            dataObj.top = AppUtils.getScreenHeight(activity.self) / 4;
            // The box is 380 wide and 360 tall: with left 360 and top 480, right is 740 and bottom
            // 840.
            dataObj.right = dataObj.left + 380;
            dataObj.bottom = dataObj.top + 360;
            dataObj.isFixedSize = false;
            dataObj.whitebg = false;
            dataObj.type = 4;
            activity.thermalView.onMarkDropped(tempView, dataObj);
        }
    }

    @Override
    public void onDeselected() {
    }
}
