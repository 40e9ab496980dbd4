/*
 * Each selection adds a new fixed-size point object to the analysis activity, with minimum width
 * and height set, and then marks the analysis as edited. Deselection does nothing.
 */
package app.tabbar;

import android.widget.TextView;

import app.util.AppUtils;
import app.widget.movable.Tab;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

//形状 - 点
public class PointShapeListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public PointShapeListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        TextView ov = new TextView(owner);
        ov.setBackground(owner.getDrawable(R.drawable.shap_obj_point));
        final DataObj dataObj = new DataObj();
        // The box starts one third across and one quarter down, 80 wide and 60 tall. On a 1080 by
        // 1920 screen that is left 360, top 480, right 440, bottom 540.
        dataObj.left = AppUtils.getScreenWidth(owner.self) / 3;
        dataObj.top = AppUtils.getScreenHeight(owner.self) / 4;
        dataObj.right = dataObj.left + 80;
        dataObj.bottom = dataObj.top + 60;
        dataObj.isFixedSize = true;
        dataObj.whitebg = false;
        dataObj.type = DataObj.TYPE_point;

        // Both minimums are 35 dp, converted to pixels through app.
        dataObj.minwidth = AppUtils.dpToPx(owner.app, 35.0F);
        dataObj.minheight = AppUtils.dpToPx(owner.app, 35.0F);

        // All fields, minimums included, are filled in before the DataObj is handed to
        // addObjectView.
        owner.addObjectView(ov, dataObj);

        ImgAnalyseActy.markEdited(owner);
    }

    @Override
    public void onDeselected() {

    }
}
