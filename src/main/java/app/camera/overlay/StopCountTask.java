/*
 * Clears the counting flag on the counted object, and on the matching info panel item if found;
 * CountTask posts it when a count ends.
 */
package app.camera.overlay;

import com.mitezo.uti120_mob.beans.DataObj;

public class StopCountTask implements Runnable {
    public final CountTask task;

    public StopCountTask(CountTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        task.dataObj.isCounting = false;
        DataObj listObject = task.fragment.infoPanel.find(task.dataObj);
        if (listObject != null) {
            listObject.isCounting = task.dataObj.isCounting;
        }
    }
}
