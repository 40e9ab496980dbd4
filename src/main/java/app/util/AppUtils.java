/*
 * Static helpers used across the app, sharing no state apart from the stream field. They cover
 * pixel and screen sizes, localized strings and toasts, view handling, rounding and units, and hit
 * tests for drawn shapes. They also cover a straight-line calibration fit, raw USB bulk exchanges,
 * a byte checksum, palette loading and conversion of a bitmap to NV12.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.imaging.PaletteLoader;
import app.util.key.StringKey;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.CalibrationBean;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;
import com.mitezo.uti120_mob.beans.PixObj;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

/**
 * Shared helpers: screen and view helpers, UI texts, temperature rounding and units, the USB
 * command and bulk transfers, checksums, palettes and image conversion.
 */
public class AppUtils {

    /**
     * Debug output of the recorder; stays null unless set.
     */
    public static OutputStream stream;

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 30dp at density 2.625 is
        // 78.75, which gives 79.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The UI text of a key in the language the settings name (id 2 English, else Chinese). The
     * group only sorts the callers by screen.
     */
    public static String getString(int group, StringKey key) {
        Context context = MyApp.instance;
        // A copy, so the app's own configuration keeps its locale; a new localized context is made
        // on every call.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(MyApp.instance.getConfig().mLangBean.id == 2 ? Locale.ENGLISH : Locale.CHINESE);
        Context localized = context.createConfigurationContext(configuration);
        int id = localized.getResources().getIdentifier(key.name(), "string", context.getPackageName());
        // Falls back to the key's name when no string resource has that name.
        return id == 0 ? key.name() : localized.getString(id);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For callers off the main thread: the toast is posted to the view.
     */
    public static void showToast(final Context context, View view, final String message) {
        view.post(() -> showToast(context, message));
    }

    public static double roundTo(float value, int scale) {
        // BigDecimal(float) takes the float's exact binary value, so a float stored just under a
        // half rounds down; 0.125f is exact in binary and rounds to 0.13 at scale 2.
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Celsius to Fahrenheit.
     */
    public static double celsiusToFahrenheit(double celsius) {
        return celsius * 1.8 + 32;
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean isAttached(View view) {
        return view != null && view.getParent() != null;
    }

    public static void refreshView(View view) {
        view.requestLayout();
        view.invalidate();
    }

    public static void applyStatusBarPadding(View view) {
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Uses the system's status bar height, or 0 when the resource is missing; it replaces the
        // top padding, so repeated calls don't add up.
        int top = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Nothing listens for user actions yet.
     */
    public static void notifyUserAction() {
    }

    public static void shareFiles(Context context, String title, String mimeType, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        // One file goes as a single stream; no files or several go as a list with
        // ACTION_SEND_MULTIPLE.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType == null ? "*/*" : mimeType);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Inside or on the ellipse that the box start..end bounds, around centre.
     */
    public static boolean isInOval(PixObj p, PixObj start, PixObj end, PixObj centre) {
        double a = Math.abs(end.PostX - start.PostX) / 2.0, b = Math.abs(end.PostY - start.PostY) / 2.0;
        // A box with no width or no height holds nothing.
        if (a <= 0 || b <= 0) {
            return false;
        }
        // Scales the point to the unit circle; for box (0,0)..(10,4), centre (5,2) and point
        // (8,3), 0.6² + 0.5² = 0.61, so the point is inside.
        double dx = (p.PostX - centre.PostX) / a, dy = (p.PostY - centre.PostY) / b;
        return dx * dx + dy * dy <= 1;
    }

    /**
     * Within half a pixel of the segment a..b.
     */
    public static boolean isOnLine(PixObj p, PixObj a, PixObj b) {
        double dx = b.PostX - a.PostX, dy = b.PostY - a.PostY;
        double len2 = dx * dx + dy * dy;
        // t is where p projects onto a..b, as a fraction of the segment; a zero-length segment
        // uses a itself.
        double t = len2 == 0 ? 0 : ((p.PostX - a.PostX) * dx + (p.PostY - a.PostY) * dy) / len2;
        // Clamping t measures to the nearest point of the segment, endpoints included, rather than
        // of the infinite line.
        t = Math.max(0, Math.min(1, t));
        double ex = a.PostX + t * dx - p.PostX, ey = a.PostY + t * dy - p.PostY;
        // Compares the squared distance with 0.5, so up to about 0.71 pixel passes; for a (0,0), b
        // (10,0) and p (4,0.7) it is 0.49, on the line.
        return ex * ex + ey * ey <= 0.5;
    }

    /**
     * Least squares k, b with value_base = k * value_real + b.
     */
    public static CalibrationCoefficient fitCoefficient(List<CalibrationBean> beans) {
        double n = beans.size(), sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (CalibrationBean bean : beans) {
            sx += bean.value_real;
            sy += bean.value_base;
            sxx += bean.value_real * bean.value_real;
            sxy += bean.value_real * bean.value_base;
        }
        CalibrationCoefficient coefficient = new CalibrationCoefficient();
        double d = n * sxx - sx * sx;
        // When all value_real are equal, or there is only one point, d is 0 and k falls back to 1.
        coefficient.coe_k = d == 0 ? 1 : (float) ((n * sxy - sx * sy) / d);
        // Example: pairs (10, 12) and (20, 22) give d 100, k 1 and b (34 - 30) / 2 = 2; an empty
        // list makes b NaN.
        coefficient.coe_b = (float) ((sy - coefficient.coe_k * sx) / n);
        return coefficient;
    }

    /**
     * Writes a command on the OUT endpoint; with waitReply the reply is read through the request
     * on the IN endpoint into response, which is returned.
     */
    public static byte[] transferCommand(UsbDeviceConnection connection, UsbEndpoint out, UsbEndpoint in,
                                         UsbRequest request, byte[] command, byte[] response, boolean waitReply) {
        // The write's result is not checked; an awaited reply lands straight in response through
        // the wrapping buffer.
        connection.bulkTransfer(out, command, command.length, 1000);
        if (waitReply) {
            ByteBuffer buffer = ByteBuffer.wrap(response);
            // request must already be initialised on the connection and the IN endpoint.
            request.queue(buffer);
            try {
                connection.requestWait(1000);
            } catch (TimeoutException e) {
                // On timeout, response keeps whatever it held before and is still returned; the
                // log needs command to have at least one byte.
                Log.e("AppUtils", "no reply to command " + command[0]);
            }
        }
        return response;
    }

    /**
     * Reads in chunks until the buffer is full or a read comes back short or empty.
     */
    public static int bulkRead(UsbDeviceConnection connection, UsbEndpoint in, byte[] buffer, int chunk, int timeoutMs) {
        int total = 0;
        while (total < buffer.length) {
            // Each read fills the buffer from total onward and asks for at most one chunk.
            int n = connection.bulkTransfer(in, buffer, total, Math.min(chunk, buffer.length - total), timeoutMs);
            if (n <= 0) {
                break;
            }
            total += n;
            // A short read is taken as the end of the transfer; with a 1000-byte buffer and chunk
            // 512, reads of 512 then 488 fill it.
            if (n < chunk) {
                break;
            }
        }
        return total;
    }

    public static byte[] bulkRead(UsbDeviceConnection connection, UsbEndpoint in, byte[] buffer) {
        int n = connection.bulkTransfer(in, buffer, buffer.length, 1000);
        // A negative result, which means an error, gives an empty array; otherwise the array holds
        // exactly the bytes received.
        byte[] received = new byte[Math.max(n, 0)];
        System.arraycopy(buffer, 0, received, 0, received.length);
        return received;
    }

    /**
     * Sum of the unsigned bytes.
     */
    public static int checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            // Masking reads each byte as 0..255; the sum is not truncated, so {0xFF, 0x01} gives
            // 256.
            sum += b & 0xff;
        }
        Log.d("c.d.a.c0.a", "checksum " + Integer.toHexString(sum));
        return sum;
    }

    /**
     * A palette from res/raw: comma-separated RGB565 hex values, as ARGB colours.
     */
    public static int[] loadPalette(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return PaletteLoader.parseRgb565Palette(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ARGB to NV12: the Y plane, then interleaved U and V for each 2x2 block; w * h * 3 / 2 bytes.
     */
    public static byte[] bitmapToNv12(int w, int h, Bitmap bitmap) {
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] nv12 = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Integer BT.601 weights: white gives (220 * 255 + 128) >> 8 = 219, plus 16 makes
                // 235; black gives 16.
                nv12[j * w + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma comes from the top-left pixel of each 2x2 block, not an average; the
                // length check stops writes past the end when w or h is odd.
                if (j % 2 == 0 && i % 2 == 0 && uv + 1 < nv12.length) {
                    // U comes before V in each pair, the NV12 order; for grey the sums are 0, so
                    // both are 128.
                    nv12[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv12;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
