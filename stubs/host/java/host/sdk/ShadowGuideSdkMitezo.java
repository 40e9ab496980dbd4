package host.sdk;

import android.graphics.Bitmap;

import com.mitezo.guidelib.GuideSdkMitezo;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native image and temperature SDK libguide_sdk_mitezo.so behind
 * com.mitezo.guidelib.GuideSdkMitezo, registered in robolectric.properties: the
 * class's native methods land here and do the work in Java.
 *
 * <p>Per frame: the raw counts of the 120x90 pixels ({@link SensorFormat}) are turned into radiance
 * with the frame's range calibration (responsivity, base count and per-pixel gain from the parsed
 * package, or the sensor's nominal values when none was given), referred to the last shutter frame
 * (the offset table taken by {@code guideCoreUpdateB}) or, before one, to the focal plane, and then
 * into apparent temperature, filtered in time by the TFF threshold. Y16 is that temperature as 0..255
 * over the current measure range, rotated and mirrored as asked; the false-colour image stretches the
 * frame's own span over the palette, then contrast (256 neutral, 0..512 gives x0.75..x1.25 round the
 * middle) and brightness (128 neutral, +-32 levels) apply, and it is scaled by the zoom.
 * {@code guideCoreMeasureTempByY16} maps 0..255 back over the range and corrects for emissivity,
 * distance and ambient temperature.
 */
@Implements(GuideSdkMitezo.class)
public class ShadowGuideSdkMitezo {
    private static final int PIXELS = SensorFormat.WIDTH * SensorFormat.HEIGHT;

    /** One measure range's calibration. */
    static final class Range {
        int tMin;
        int tMax;
        byte res;
        byte integration;
        byte gain;
        double responsivity;
        int base;
        final double[] gainCorrection = new double[PIXELS];

        /** The sensor's nominal calibration of range 0 (low) or 1 (high). */
        static Range nominal(int mode) {
            Range r = new Range();
            r.tMin = mode == 0 ? -2000 : 0;
            r.tMax = mode == 0 ? 16000 : 60000;
            r.res = (byte) (mode == 0 ? 0x02 : 0x01);
            r.integration = (byte) (mode == 0 ? 0x40 : 0x08);
            r.gain = (byte) (mode == 0 ? 0x05 : 0x03);
            r.responsivity = (r.integration & 0xff) * (r.gain & 0xff) / 4.0;
            r.base = 8000;
            Arrays.fill(r.gainCorrection, 1.0);
            return r;
        }
    }

    private final Range[] ranges = {Range.nominal(0), Range.nominal(1)};
    private int mode;
    private float zoom = 1f;
    private int contrast = 256;
    private int bright = 128;
    private int tff;
    private float distance = 0.6f;
    private float ambient = 22f;
    private float emissivity = 0.95f;

    /** Apparent temperature per sensor pixel of the last frame (after the time filter). */
    private double[] apparent;
    private short[] y16 = new short[PIXELS];
    /** Painting level 0..255 per output pixel of the last frame. */
    private float[] grey = new float[PIXELS];
    private int outWidth = SensorFormat.HEIGHT;
    private int outHeight = SensorFormat.WIDTH;
    private double[] shutterOffsets;
    private double shutterRadiance;

    @Implementation
    protected synchronized void guideCoreInit(float zoom) {
        this.zoom = zoom;
    }

    @Implementation
    protected synchronized void guideCoreParsePackage(int cmdCode, byte[] buffer) {
        if (cmdCode < 0 || cmdCode > 1 || buffer == null || buffer.length < SensorFormat.PKG_BYTES
                || SensorFormat.i32(buffer, 0) != SensorFormat.PKG_MAGIC) {
            return;
        }
        Range r = new Range();
        r.tMin = SensorFormat.i32(buffer, SensorFormat.PKG_T_MIN);
        r.tMax = SensorFormat.i32(buffer, SensorFormat.PKG_T_MAX);
        r.res = buffer[SensorFormat.PKG_RES];
        r.integration = buffer[SensorFormat.PKG_INT];
        r.gain = buffer[SensorFormat.PKG_GAIN];
        r.responsivity = SensorFormat.i32(buffer, SensorFormat.PKG_RESPONSIVITY) / 1000.0;
        r.base = SensorFormat.i32(buffer, SensorFormat.PKG_BASE);
        for (int i = 0; i < PIXELS; i++) {
            r.gainCorrection[i] = SensorFormat.u16(buffer, SensorFormat.PKG_GAIN_TABLE + 2 * i)
                    / (double) SensorFormat.GAIN_ONE;
        }
        ranges[cmdCode] = r;
    }

    @Implementation
    protected synchronized long guideCoreConvertXToImage(byte[] frame, Bitmap bitmap, int[] palette,
                                                         boolean mirrored, boolean flip, int rotation) {
        Range r = rangeOf(frame);
        double fpaRadiance = SensorFormat.radiance(SensorFormat.u16(frame, SensorFormat.FOCAL_PLANE_T) / 100.0);
        double[] previous = apparent;
        double[] t = new double[PIXELS];
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
        for (int y = 0; y < SensorFormat.HEIGHT; y++) {
            for (int x = 0; x < SensorFormat.WIDTH; x++) {
                int i = y * SensorFormat.WIDTH + x;
                double n = (SensorFormat.u16(frame, SensorFormat.pixelOffset(x, y)) - r.base) / r.responsivity;
                double radiance = shutterOffsets != null
                        ? (n - shutterOffsets[i]) * r.gainCorrection[i] + shutterRadiance
                        : n * r.gainCorrection[i] + fpaRadiance;
                t[i] = SensorFormat.celsius(radiance);
                if (previous != null && Math.abs(t[i] - previous[i]) < tff / 100.0) {
                    t[i] = previous[i] + (t[i] - previous[i]) / 2;
                }
                lo = Math.min(lo, t[i]);
                hi = Math.max(hi, t[i]);
            }
        }
        apparent = t;
        boolean portrait = (rotation & 1) == 1;
        outWidth = portrait ? SensorFormat.HEIGHT : SensorFormat.WIDTH;
        outHeight = portrait ? SensorFormat.WIDTH : SensorFormat.HEIGHT;
        Range current = ranges[mode];
        double span = Math.max(hi - lo, 2.0);
        for (int y = 0; y < SensorFormat.HEIGHT; y++) {
            for (int x = 0; x < SensorFormat.WIDTH; x++) {
                int u, v;
                switch (rotation & 3) {
                    case 1: u = SensorFormat.HEIGHT - 1 - y; v = x; break;
                    case 2: u = SensorFormat.WIDTH - 1 - x; v = SensorFormat.HEIGHT - 1 - y; break;
                    case 3: u = y; v = SensorFormat.WIDTH - 1 - x; break;
                    default: u = x; v = y; break;
                }
                if (mirrored) {
                    u = outWidth - 1 - u;
                }
                if (flip) {
                    v = outHeight - 1 - v;
                }
                double temp = t[y * SensorFormat.WIDTH + x];
                int o = v * outWidth + u;
                double level = (temp * 100 - current.tMin) / (current.tMax - current.tMin) * 255;
                y16[o] = (short) Math.max(0, Math.min(255, Math.round(level)));
                double g = (temp - lo) / span * 255;
                grey[o] = (float) Math.max(0, Math.min(255, 128 + (g - 128) * (0.75 + contrast / 1024.0) + (bright - 128) / 4.0));
            }
        }
        paint(bitmap, palette);
        return SensorFormat.u16(frame, SensorFormat.FRAME_ID);
    }

    @Implementation
    protected synchronized void guideCoreGetImage(Bitmap pseudo, int[] paletteInfo) {
        paint(pseudo, paletteInfo);
    }

    @Implementation
    protected synchronized void guideCoreGetCurrentY16(short[] dataY) {
        System.arraycopy(y16, 0, dataY, 0, Math.min(dataY.length, y16.length));
    }

    @Implementation
    protected synchronized float guideCoreMeasureTempByY16(int value) {
        Range r = ranges[mode];
        double seen = SensorFormat.radiance((r.tMin + value * (r.tMax - r.tMin) / 255.0) / 100.0);
        double air = SensorFormat.radiance(ambient);
        double tau = SensorFormat.transmission(distance);
        double object = ((seen - (1 - tau) * air) / tau - (1 - emissivity) * air) / emissivity;
        return (float) SensorFormat.celsius(object);
    }

    @Implementation
    protected synchronized void guideCoreUpdateB(byte[] frame) {
        Range r = rangeOf(frame);
        double[] offsets = new double[PIXELS];
        for (int y = 0; y < SensorFormat.HEIGHT; y++) {
            for (int x = 0; x < SensorFormat.WIDTH; x++) {
                offsets[y * SensorFormat.WIDTH + x] =
                        (SensorFormat.u16(frame, SensorFormat.pixelOffset(x, y)) - r.base) / r.responsivity;
            }
        }
        shutterOffsets = offsets;
        shutterRadiance = SensorFormat.radiance(SensorFormat.u16(frame, SensorFormat.SHUTTER_T) / 100.0);
        apparent = null;
    }

    @Implementation
    protected synchronized byte guideCoreGetGain(int mode) {
        return mode == 0 || mode == 1 ? ranges[mode].gain : 0;
    }

    @Implementation
    protected synchronized byte guideCoreGetInt(int mode) {
        return mode == 0 || mode == 1 ? ranges[mode].integration : 0;
    }

    @Implementation
    protected synchronized byte guideCoreGetRes(int mode) {
        return mode == 0 || mode == 1 ? ranges[mode].res : 0;
    }

    @Implementation
    protected synchronized void guideCoreSetMeasureMode(int mode) {
        if (mode == 0 || mode == 1) {
            this.mode = mode;
        }
    }

    @Implementation
    protected synchronized int guideCoreGetMeasureMode() {
        return mode;
    }

    @Implementation
    protected synchronized void guideCoreSetContrast(int i) {
        contrast = i;
    }

    @Implementation
    protected synchronized void guideCoreSetBright(int i) {
        bright = i;
    }

    @Implementation
    protected synchronized void guideCoreSetDistance(float refDistant) {
        distance = refDistant;
    }

    @Implementation
    protected synchronized void guideCoreSetEnvironmentTemp(float environmentTemp) {
        ambient = environmentTemp;
    }

    @Implementation
    protected synchronized void guideCoreSetEmissivity(float emissivity) {
        this.emissivity = emissivity;
    }

    @Implementation
    protected synchronized void guideCoreSetTffParam(int param) {
        tff = param;
    }

    @Implementation
    protected synchronized void guideCoreDestory() {
        apparent = null;
        shutterOffsets = null;
        Arrays.fill(y16, (short) 0);
        Arrays.fill(grey, 0f);
    }

    /** The calibration of the range the frame was taken in (header), else of the current mode. */
    private Range rangeOf(byte[] frame) {
        int index = SensorFormat.u16(frame, SensorFormat.RANGE);
        return ranges[index == 0 || index == 1 ? index : mode];
    }

    /** Paints the last frame's levels, scaled by the zoom (bilinear), through the palette. */
    private void paint(Bitmap bitmap, int[] palette) {
        if (bitmap == null || palette == null || palette.length == 0) {
            return;
        }
        int w = Math.min(bitmap.getWidth(), Math.round(outWidth * zoom));
        int h = Math.min(bitmap.getHeight(), Math.round(outHeight * zoom));
        int[] pixels = new int[w * h];
        for (int j = 0; j < h; j++) {
            double sy = Math.max(0, Math.min(outHeight - 1, (j + 0.5) / zoom - 0.5));
            int y0 = (int) sy, y1 = Math.min(y0 + 1, outHeight - 1);
            double fy = sy - y0;
            for (int i = 0; i < w; i++) {
                double sx = Math.max(0, Math.min(outWidth - 1, (i + 0.5) / zoom - 0.5));
                int x0 = (int) sx, x1 = Math.min(x0 + 1, outWidth - 1);
                double fx = sx - x0;
                double level = (grey[y0 * outWidth + x0] * (1 - fx) + grey[y0 * outWidth + x1] * fx) * (1 - fy)
                        + (grey[y1 * outWidth + x0] * (1 - fx) + grey[y1 * outWidth + x1] * fx) * fy;
                pixels[j * w + i] = palette[(int) Math.round(level * (palette.length - 1) / 255.0)];
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
