/*
 * Each selection adds a new resizable oval object to the analysis activity and then marks the
 * analysis as edited. Deselection does nothing.
 */
package app.tabbar;

import android.widget.TextView;

import app.util.AppUtils;
import app.widget.movable.Tab;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

//形状 - 椭圆
public class OvalShapeListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public OvalShapeListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        TextView ov = new TextView(owner);
        ov.setBackground(owner.getDrawable(R.drawable.shap_obj_oval));
        final DataObj dataObj = new DataObj();
        // The box starts one third across and one quarter down, 380 by 360. On a 1080 by 1920
        // screen that is left 360, top 480, right 740, bottom 840.
        dataObj.left = AppUtils.getScreenWidth(owner.self) / 3;
        dataObj.top = AppUtils.getScreenHeight(owner.self) / 4;
        dataObj.right = dataObj.left + 380;
        dataObj.bottom = dataObj.top + 360;
        // Unlike the line and point shapes, isFixedSize is false here, as it is for the rectangle.
        dataObj.isFixedSize = false;
        dataObj.whitebg = false;
        dataObj.type = DataObj.TYPE_ovl;
        owner.addObjectView(ov, dataObj);

        ImgAnalyseActy.markEdited(owner);
    }

    @Override
    public void onDeselected() {

    }
}
