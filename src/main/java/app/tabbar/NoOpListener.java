/*
 * A tab listener whose constructor ignores the activity and whose callbacks both do nothing.
 */
package app.tabbar;

import app.widget.movable.Tab;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

public class NoOpListener implements Tab.TabListener {

    public NoOpListener(ImgAnalyseActy imgAnalyseActy) {}

    @Override
    public void onSelected() {

    }

    @Override
    public void onDeselected() {

    }
}
