/*
 * Holds a MainActivity reference so it can be passed where a CameraPreviewFragment.MarkListener is
 * expected; it declares no methods itself.
 */
package app.main;

import app.camera.overlay.CameraPreviewFragment;

import com.mitezo.uti120_mob.MainActivity;

/**
 * 持有主活动的 MarkListener 实现。
 */
public class MainActivityHolder implements CameraPreviewFragment.MarkListener {
    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
