/*
 * Interface through which each finished frame, as an image plus raw values, reaches one listener.
 */
package app.guide.api;

import android.graphics.Bitmap;

/**
 * Gets each rendered frame from GuideCore: the false-colour bitmap and the Y16 values (90 wide,
 * 120 high, row by row).
 */
public interface FrameListener {
    void onFrame(Bitmap bitmap, short[] y16);
}
