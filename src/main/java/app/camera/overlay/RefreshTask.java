/*
 * Shows a finished count on the UI thread. A type 6 item under a type 2 parent refreshes the
 * parent's panel row and drag shape; type 1 refreshes only its panel row; other types refresh
 * both.
 */
package app.camera.overlay;

public class RefreshTask implements Runnable {
    public final CountTask task;

    public RefreshTask(CountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.dataObj.type == 6 && task.dataObj.parentObj.type == 2) {
            task.fragment.infoPanel.update(task.dataObj.parentObj);
            if (task.fragment.dragView != null) {
                task.fragment.dragView.refreshItem(task.dataObj.parentObj);
            }
        } else {
            if (task.dataObj.type == 1) {
                task.fragment.infoPanel.update(task.dataObj);
            } else {
                task.fragment.infoPanel.update(task.dataObj);
                if (task.fragment.dragView != null) {
                    task.fragment.dragView.refreshItem(task.dataObj);
                }

            }
        }
    }
}
