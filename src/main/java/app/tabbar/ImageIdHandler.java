package app.tabbar;

import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

import app.widget.movable.MoveLinearLayout;

/**
 * Turns a delete of an id into a DataObj that carries only that id and applies it to the object
 * list.
 */
public class ImageIdHandler implements MoveLinearLayout.DeleteListener {
    public final ImgAnalyseActy activity;

    public ImageIdHandler(ImgAnalyseActy activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete(int id) {
        // With no object list yet, the delete is ignored.
        if (activity.objectList == null) {
            return;
        }
        DataObj removed = new DataObj();
        removed.id = id;
        activity.objectList.remove(removed);
    }
}
