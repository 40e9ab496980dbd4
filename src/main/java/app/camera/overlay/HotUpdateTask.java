/*
 * Carries one frame's maximum, minimum and current temperatures into the preview panel's overlays.
 * run converts them to the configured unit and writes unit, max and min into the panel's HotBar.
 * It shows or hides the max, min and center marks according to the temperature mark settings, and
 * sets the alarm mark by comparing the current value with the configured alarm limits. Because it
 * sets view text, it must run on the UI thread.
 */
package app.camera.overlay;

import android.widget.TextView;

import app.util.AppUtils;
import com.mitezo.uti120_mob.MyApp;

public class HotUpdateTask implements Runnable{

    public final float maxTemp;
    public final float minTemp;
    public final float curTemp;
    public final CameraPreviewFragment panel;

    public HotUpdateTask(CameraPreviewFragment panel,float max,float min, float cur){
        this.panel = panel;
        this.maxTemp = max;
        this.minTemp = min;
        this.curTemp =cur;
    }

    @Override
    public void run() {

        try {


            // Values are rounded to one decimal before and again after celsiusToFahrenheit, so the shown
            // text keeps one decimal.
            double max = AppUtils.roundTo(maxTemp, 1);
            double min = AppUtils.roundTo(this.minTemp, 1);
            double cur = AppUtils.roundTo(this.curTemp, 1);

            // unit is the display name of the configured unit; it is also appended to the center
            // mark text.
            String unit = MyApp.instance.getConfig().mHotUnitBean.name;



            if (MyApp.instance.getConfig().mHotUnitBean.type == 1) {
                max = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(max), 1);
                min = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(min), 1);
                cur = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(cur), 1);
            }

            HotBar hotBar = panel.tempMark;
            String maxText = max + "";
            String minText = min + "";

            TextView unitView = hotBar.unitView;
            if(unitView != null)
                unitView.setText(unit);

            TextView maxView = hotBar.maxView;
            if(maxView != null)
                maxView.setText(maxText);

            TextView minView = hotBar.minView;
            if(minView != null)
                minView.setText(minText);

            // The marks receive the rounded, unit-converted values as text, and each mark's
            // visibility comes from its markAble flag.
            CameraPreviewFragment.showMaxMark(panel, MyApp.instance.getConfig().mTempMarkBean.markAble_Max, max + "");
            CameraPreviewFragment.showMinMark(panel, MyApp.instance.getConfig().mTempMarkBean.markAble_Min, min + "");

            if(MyApp.instance.getConfig().mTempMarkBean.markAble_Cent) {
                panel.showCenterMark(true);
                panel.centerMark.setMessage(cur + unit);
            }else{
                panel.showCenterMark(false);
            }

            // cur is compared after any Fahrenheit conversion, against the limits exactly as
            // stored. For example, with almarmMax 60 and almarmMin 10, cur 65 gives
            // showAlarmMark(true, 0), cur 5 gives (true, 1), and cur 30 hides the mark with
            // (false, 0). A value equal to a limit counts as crossing it.
            if (MyApp.instance.getConfig().mTempMarkBean.almarmAble) {

                double mark_max = MyApp.instance.getConfig().mTempMarkBean.almarmMax;
                double mark_min = MyApp.instance.getConfig().mTempMarkBean.almarmMin;
                if (cur >= mark_max) {
                    CameraPreviewFragment.showAlarmMark(panel, true, 0);
                } else if (cur <= mark_min) {
                    CameraPreviewFragment.showAlarmMark(panel, true, 1);
                }
                else{
                     CameraPreviewFragment.showAlarmMark(panel, false, 0);
                }

            }else{
                CameraPreviewFragment.showAlarmMark(panel, false, 0);
            }



        }catch (Exception ex){
            // Any failure, such as a missing HotBar view, is printed, and the rest of this run's
            // overlay updates are skipped.
            ex.printStackTrace();
        }


    }
}
