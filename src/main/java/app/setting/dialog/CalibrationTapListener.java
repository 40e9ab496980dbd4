package app.setting.dialog;

import android.view.View;

import app.widget.movable.DebouncedClickListener;
import app.util.AppUtils;
import com.mitezo.uti120_mob.MyApp;

/**
 * 进入校准模式的点击器
 */
public class CalibrationTapListener extends DebouncedClickListener {

    public final AboutView calibrationView;

    public CalibrationTapListener(AboutView calibrationView , long duration) {
        super( duration );
        this.calibrationView = calibrationView;
    }

    /**
     * An accepted tap resets the count to 0, and nine repeated taps then pass 8. So the tenth tap
     * in a row turns calibration mode on and restarts the count.
     */
    @Override
    public void onRepeatedClick(View v) {
        this.calibrationView.tapCount++;
        if ( this.calibrationView.tapCount > 8){
            this.calibrationView.tapCount = 0 ;
            AppUtils.showToast( this.calibrationView.context , "进入校准模式");
            MyApp.instance.getConfig().isCalibrationMode = true ;
        }
    }

    @Override
    public void onAcceptedClick(View v) {
        this.calibrationView.tapCount = 0 ;
    }
}
