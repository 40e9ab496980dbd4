/*
 * Removes whichever object has focus in the analysis activity's DragView when this tab is
 * selected, then marks the analysis as edited. Deselection does nothing.
 */
package app.tabbar;

import app.widget.movable.Tab;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;
import com.mitezo.uti120_mob.widgets.DragView;

public class DragResetListener implements Tab.TabListener {
    private final ImgAnalyseActy owner;

    public DragResetListener(ImgAnalyseActy imgAnalyseActy) {
        owner = imgAnalyseActy;
    }

    @Override
    public void onSelected() {
        DragView dragView = owner.dragView;
        // Before any DragView exists the tab does nothing at all, and markEdited is not called
        // either.
        if (dragView != null) {
            dragView.onDelete(dragView.focusedId);

            ImgAnalyseActy.markEdited(owner);
        }
    }

    @Override
    public void onDeselected() {

    }
}
