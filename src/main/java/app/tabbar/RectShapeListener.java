/*
 * Each selection adds a new resizable rectangle object to the analysis activity and marks the
 * analysis as edited. Deselection does nothing.
 */
package app.tabbar;

import android.view.View;

import app.util.AppUtils;
import app.widget.movable.PressableView;
import app.widget.movable.Tab;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

//形状 - 矩形
public class RectShapeListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public RectShapeListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        View ov = new PressableView(owner);
        ov.setBackground(owner.getDrawable(R.drawable.shap_obj_rect));
        final DataObj dataObj = new DataObj();
        // The box starts one third across and one quarter down, 380 by 360. On a 1080 by 1920
        // screen that is left 360, top 480, right 740, bottom 840.
        dataObj.left = AppUtils.getScreenWidth(owner.self) / 3;
        dataObj.top = AppUtils.getScreenHeight(owner.self) / 4;
        dataObj.right = dataObj.left + 380;
        dataObj.bottom = dataObj.top + 360;
        dataObj.isFixedSize = false;
        dataObj.whitebg = false;
        dataObj.type = DataObj.TYPE_react;
        owner.addObjectView(ov, dataObj);

        // Marking happens only after the object has been added.
        ImgAnalyseActy.markEdited(owner);
    }

    @Override
    public void onDeselected() {

    }
}
