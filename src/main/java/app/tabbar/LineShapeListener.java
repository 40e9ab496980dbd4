/*
 * Each selection adds a new line object to the analysis activity at a set spot and size, then
 * marks the analysis as edited. Deselection does nothing.
 */
package app.tabbar;

import android.view.View;

import app.util.AppUtils;
import app.widget.movable.PressableView;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;
import app.widget.movable.Tab;

//形状 - 线
public class LineShapeListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public LineShapeListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        // A new view and DataObj are made on every selection, so repeated taps add separate line
        // objects.
        View ov = new PressableView(owner);
        ov.setBackground(owner.getDrawable(R.drawable.shap_obj_line));
        final DataObj dataObj = new DataObj();
        // The box is placed one third across and one quarter down the screen, 80 by 80. On a 1080
        // by 1920 screen that gives left 360, top 480, right 440 and bottom 560.
        dataObj.left = AppUtils.getScreenWidth(owner.self) / 3;
        dataObj.top = AppUtils.getScreenHeight(owner.self) / 4;
        dataObj.right = dataObj.left + 80;
        dataObj.bottom = dataObj.top + 80;
        dataObj.isFixedSize = true;
        dataObj.whitebg = false;
        dataObj.type = DataObj.TYPE_line;
        owner.addObjectView(ov, dataObj);

        // The edit flag is set after addObjectView, once the object is in place.
        ImgAnalyseActy.markEdited(owner);
    }

    @Override
    public void onDeselected() {

    }
}
