/*
 * Counts repeated taps on the about view; once the count passes eight, it switches the shared
 * config into calibration mode and shows a toast. An accepted click resets the count.
 */
package app.setting.dialog;

import android.view.View;

import app.widget.movable.DebouncedClickListener;
import app.util.AppUtils;
import com.mitezo.uti120_mob.MyApp;

/**
 * 进入校准模式的点击器
 */
public class CalibrationTapListener extends DebouncedClickListener {

    public final AboutView aboutView;

    public CalibrationTapListener(AboutView aboutView , long duration) {
        super( duration );
        this.aboutView = aboutView;
    }

    @Override
    public void onRepeatedClick(View v) {
        this.aboutView.tapCount++;
        // After a reset the count is 0, so the ninth repeated tap makes it 9. That enters this
        // branch and sets the count back to 0; nothing here ever sets calibration mode off again.
        if ( this.aboutView.tapCount > 8){
            this.aboutView.tapCount = 0 ;
            AppUtils.showToast( this.aboutView.context , "进入校准模式");
            MyApp.instance.getConfig().isCalibrationMode = true ;
        }
    }

    @Override
    public void onAcceptedClick(View v) {
        this.aboutView.tapCount = 0 ;
    }
}
