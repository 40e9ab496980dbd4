/*
 * Rotates the analysis screen's preview by quarter turns on each tab selection and always renders
 * from the unrotated activity.bitmap. It resizes the preview's height so the rotated image keeps
 * its aspect ratio at full screen width. It also hides the activity's other views while the image
 * is turned. The turn count lives in activity.rotationTurns, which this listener both increments
 * and wraps.
 */
package app.tabbar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.serenegiant.usb.common.ColorUtil;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;
import app.util.AppUtils;
import app.widget.movable.Tab;

/**
 * Rotates the displayed image by rotationTurns quarter turns.
 */
public class ImageRotateAction implements Tab.TabListener {
    public final ImgAnalyseActy activity;

    public ImageRotateAction(ImgAnalyseActy activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected() {
        // Each press rotates one more quarter turn; after three it wraps back to 0.
        if (activity.rotationTurns < 3) {
            // rotationTurns stays in 0..3 and acts as the total number of turns.
            activity.rotationTurns++;
            // With no bitmap, the counter still advances and only view visibility changes.
            if (activity.bitmap != null) {
                int width = activity.bitmap.getWidth();
                int height = activity.bitmap.getHeight();
                // Every press starts again from the unrotated activity.bitmap and applies
                // rotationTurns turns, so turns never pile up on an already rotated copy.
                int[] src = new int[width * height];
                activity.bitmap.getPixels(src, 0, width, 0, 0, width, height);
                int[] target = src;
                int angle = activity.rotationTurns;
                int w = width;
                int h = height;
                // Each branch calls rot90_F rotationTurns times and swaps w and h after every
                // call. A 640×480 image therefore becomes 480×640 after one or three turns and is
                // back to 640×480 after two.
                if (angle == 1) {
                    int i = 0;
                    while (i < 1) {
                        target = ColorUtil.rot90_F(target, w, h);
                        i++;
                        int tmp = w;
                        w = h;
                        h = tmp;
                    }
                } else if (angle == 2) {
                    int i = 0;
                    while (i < 2) {
                        target = ColorUtil.rot90_F(target, w, h);
                        i++;
                        int tmp = w;
                        w = h;
                        h = tmp;
                    }
                } else if (angle == 3) {
                    int i = 0;
                    while (i < 3) {
                        target = ColorUtil.rot90_F(target, w, h);
                        i++;
                        int tmp = w;
                        w = h;
                        h = tmp;
                    }
                }
                // RGB_565 stores no alpha channel, so any transparency in the rotated pixels is
                // dropped.
                Bitmap rotated = Bitmap.createBitmap(target, w, h, Bitmap.Config.RGB_565);
                int newWidth = rotated.getWidth();
                // The height is scaled to the screen width. For a 480×640 result on a screen 1080
                // pixels wide, the ratio is 640/480 ≈ 1.333 and the preview height is 1440.
                // intValue truncates any fraction.
                double ratio = ((float) rotated.getHeight()) / ((float) newWidth);
                double height2 = AppUtils.getScreenWidth(activity) * ratio;
                activity.previewImage.getLayoutParams().height = Double.valueOf(height2).intValue();
                activity.previewImage.setBackground(new BitmapDrawable(activity.self.getResources(), rotated));
            }
        } else {
            // On the wrap press the counter resets to 0, and this method draws no new background.
            activity.rotationTurns = 0;
        }
        // Other views are shown only in the unrotated state; any nonzero turn count hides them.
        if (activity.rotationTurns == 0) {
            activity.setViewsVisible(true);
        } else {
            activity.setViewsVisible(false);
        }
    }

    @Override
    public void onDeselected() {
    }
}
