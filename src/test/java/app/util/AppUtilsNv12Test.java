/*
 * Checks the NV12 bytes built from a bitmap: a full-size luma plane row by row, then one
 * interleaved U,V pair for each 2x2 block, so a 4x4 input gives 16 + 8 = 24 bytes.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recorder's frame format: ARGB to NV12 (BT.601 video range). */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsNv12Test {

    @Test
    public void argbBecomesTheLumaPlaneThenOneChromaPairPerTwoByTwoBlock() {
        int r = Color.RED, w = Color.WHITE, b = Color.BLUE, g = Color.GREEN;
        Bitmap bitmap = Bitmap.createBitmap(new int[] {
                r, r, w, w,
                r, r, w, w,
                b, b, g, g,
                b, b, g, g}, 4, 4, Bitmap.Config.ARGB_8888);

        // Each 2x2 block holds a single colour, so each chroma pair is that colour's own, and
        // white's pair is the neutral 128, 128.
        byte[] nv12 = AppUtils.bitmapToNv12(4, 4, bitmap);

        assertArrayEquals(bytes(
                82, 82, 235, 235,
                82, 82, 235, 235,
                41, 41, 144, 144,
                41, 41, 144, 144,
                // U, V of red, white, then blue, green
                90, 240, 128, 128,
                240, 110, 54, 34), nv12);
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The narrowing cast keeps the low eight bits, so 235 becomes -21 and 240 becomes -16,
            // the signed form a byte array holds.
            out[i] = (byte) values[i];
        }
        return out;
    }
}
