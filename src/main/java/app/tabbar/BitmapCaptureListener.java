/*
 * Reacts to a picked color swatch. It passes the swatch's colors to the activity's info bar when
 * one exists. It then copies the swatch bitmap's pixels into a new BmpInfo and hands that to the
 * activity's preview update.
 */
package app.tabbar;

import android.graphics.Bitmap;

import com.mitezo.uti120_mob.beans.BmpInfo;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

import app.camera.overlay.ColorStyleBar;
import app.camera.overlay.ColorSwatch;

public class BitmapCaptureListener implements ColorStyleBar.ColorStyleListener {
    public final ImgAnalyseActy activity;

    public BitmapCaptureListener(ImgAnalyseActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSwatchSelected(ColorSwatch swatch) {
        if (activity.tempInfoBar != null) {
            activity.tempInfoBar.setColors(swatch.colors);
        }
        Bitmap bitmap = swatch.bitmap;
        BmpInfo bmpInfo = new BmpInfo();
        bmpInfo.width = bitmap.getWidth();
        bmpInfo.height = bitmap.getHeight();
        // The buffer holds one packed color int per pixel, so 640×480 gives 307200 entries. The
        // stride equals the width, so rows are packed back to back with no padding.
        int size = bmpInfo.width * bmpInfo.height;
        bmpInfo.pixes_rgb = new int[size];
        bitmap.getPixels(bmpInfo.pixes_rgb, 0, bmpInfo.width, 0, 0, bmpInfo.width, bmpInfo.height);
        activity.updatePreviewBitmap(bmpInfo);
    }
}
