package app.tabbar;

import app.widget.movable.Tab;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

// 区域
public class RegionTabListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public RegionTabListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        owner.rotationTurns = 0;
        owner.setViewsVisible(true);
        // Passes true to initDrawView, unlike the temperature and mode tabs. Deselecting turns it
        // off through accessInitDrawView.
        owner.initDrawView(true);
    }

    @Override
    public void onDeselected() {
        ImgAnalyseActy.accessInitDrawView(owner, false);
    }
}
