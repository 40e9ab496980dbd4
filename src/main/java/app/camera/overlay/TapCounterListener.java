/*
 * Debounced click handler on the camera fragment. An accepted click resets tapCount; a repeated
 * click raises it from 0 to 1, which passes the check, resets it and posts camera mode 2.
 */
package app.camera.overlay;

import android.view.View;

import app.widget.movable.DebouncedClickListener;

public class TapCounterListener extends DebouncedClickListener {

    public final CameraPreviewFragment host;

    public TapCounterListener(CameraPreviewFragment cameraPreviewFragment) {
        this.host = cameraPreviewFragment;
    }

    @Override
    public void onRepeatedClick(View v) {
        host.tapCount++;
        if (host.tapCount > 0) {
            host.tapCount = 0;
            host.postCameraMode(2);
        }
    }

    @Override
    public void onAcceptedClick(View v) {
        host.tapCount = 0;
    }
}
