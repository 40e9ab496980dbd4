/*
 * On click, if the preview is running, hides the seek bar and asks the thermal view to switch
 * camera mode, choosing the mode from the camera views the thermal view currently has.
 */
package app.main;

import android.view.View;

import app.camera.overlay.CameraPreviewFragment;

import com.mitezo.uti120_mob.MainActivity;

/**
 * 根据预览的当前状态切换相机模式。
 */
public class ModeToggleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public void onClick(View view) {
        if (MainActivity.isPreviewRunning(activity)) {
            CameraPreviewFragment cpf;
            int mode;
            activity.setSeekBarVisible(false);
            if (activity.thermalView != null) {
                cpf = activity.thermalView;
                // Mode 0 when either firstCamera or pipView exists, mode 2 when both are null.
                mode = (cpf.firstCamera != null || cpf.pipView != null) ? 0 : 2;
                cpf.postCameraMode(mode);
            }
        }
    }

    public ModeToggleClickListener(MainActivity activity){
        this.activity = activity;
    }
}
