/*
 * Tab listener whose callbacks have no effect: onSelected only reads the thermal view into a local
 * variable, and onDeselected is empty.
 */
package app.main;

import app.camera.overlay.CameraPreviewFragment;
import app.widget.movable.Tab;

import com.mitezo.uti120_mob.MainActivity;

/**
 * 空操作监听器。
 */
public class NoOpActionListener implements Tab.TabListener {
    public final MainActivity activity;

    public NoOpActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        final CameraPreviewFragment cpf = activity.thermalView;
    }

    @Override
    public void onDeselected() {
    }
}
