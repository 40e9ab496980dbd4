/*
 * While selected, the mode tab resets rotation, shows the activity's views, sets up drawing with
 * false, and shows the color bar. Deselection hides the color bar again.
 */
package app.tabbar;

import app.widget.movable.Tab;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

// 模式
public class ModeTabListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public ModeTabListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        // Rotation is reset before views are shown and drawing is set up, matching the temperature
        // tab.
        owner.rotationTurns = 0;
        owner.setViewsVisible(true);
        owner.initDrawView(false);

        ImgAnalyseActy.showColorBar(owner, true);
    }

    @Override
    public void onDeselected() {
        ImgAnalyseActy.showColorBar(owner, false);
    }
}
