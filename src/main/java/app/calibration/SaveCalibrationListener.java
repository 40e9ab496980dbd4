/*
 * Handles the table's save button. On a worker thread it copies rows item1 to item4 into the
 * shared config as coefficient_1 to coefficient_4, then hands the config's coefficient list to the
 * panel's saver. A toast is shown only when the saver returns true.
 */
package app.calibration;

import android.view.View;

import app.util.AppUtils;
import app.widget.movable.DebouncedClickListener;

import com.mitezo.uti120_mob.MyApp;

public class SaveCalibrationListener extends DebouncedClickListener{
    public final CalibrationTablePanel panel;
    public SaveCalibrationListener(CalibrationTablePanel panel) {
        this.panel=panel;
    }

    @Override
    public void onRepeatedClick(View v) {

    }

    @Override
    public void onAcceptedClick(View v) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each readCoefficient returns the row's own coefficient object, so the
                        // config ends up holding those objects, with any unparsable fields left
                        // unchanged.
                        MyApp.instance.getConfig().coefficient_1=panel.item1.readCoefficient();
                        MyApp.instance.getConfig().coefficient_2=panel.item2.readCoefficient();
                        MyApp.instance.getConfig().coefficient_3=panel.item3.readCoefficient();
                        MyApp.instance.getConfig().coefficient_4=panel.item4.readCoefficient();
                     // Failures are only printed, and a false result shows nothing.
                     boolean saved= panel.saver.save(MyApp.instance.getConfig().getCalibrationCoefficients());
                        if(saved){
                            // The toast is posted to the panel's view so that it runs on the UI
                            // thread.
                            panel.view.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToast(panel.context,"success 修改完成！");
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }
}
