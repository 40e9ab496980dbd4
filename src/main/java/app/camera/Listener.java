package app.camera;

import android.graphics.Bitmap;

import java.util.List;

/**
 * What the device layer tells the screen: each measured frame and the result of the device
 * initialisation. The other calls cast it to MainActivity.ActivityCallback, so implementers must be
 * one.
 */
public interface Listener {
    void onFrame(List<Bitmap> bitmaps, short[] y16Bytes, float hotTemp, float coldTemp, float centerTemp,
                 int hotX, int hotY, int coldX, int coldY, int centerX, int centerY,
                 float debugValue1, float debugValue2, float debugValue3, float debugValue4);

    void onInitResult(boolean success, String message);
}
