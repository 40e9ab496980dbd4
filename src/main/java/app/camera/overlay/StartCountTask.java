/*
 * Sets the counting flag on the counted object, and on the matching info panel item if the panel
 * finds one, on the UI thread.
 */
package app.camera.overlay;

import com.mitezo.uti120_mob.beans.DataObj;

public class StartCountTask implements Runnable {
    public final CountTask task;

    public StartCountTask(CountTask task) {
        this.task = task;
    }


    @Override
    public void run() {
        task.dataObj.isCounting = true;
        DataObj listObject = task.fragment.infoPanel.find(task.dataObj);
        if (listObject != null) {
            listObject.isCounting = task.dataObj.isCounting;
        }
    }
}
