package host.sdk;

/**
 * Stands in for the data formats that the camera module and the native image SDK
 * (libguide_sdk_mitezo.so) share: where the header fields and the 120x90 pixels sit in a 25600-byte
 * frame, the sensor's radiance scale, and the layout of the two calibration packages the camera
 * uploads (0 low range, 1 high range). {@link host.usb.ThermalCameraStandIn} writes these formats and
 * {@link ShadowGuideSdkMitezo} reads them.
 */
public final class SensorFormat {
    public static final int FRAME_BYTES = 25600;
    public static final int FRAME_COLUMNS = 128;
    public static final int WIDTH = 120;
    public static final int HEIGHT = 90;
    /** Byte offsets of the little-endian 16-bit header fields. */
    public static final int SYNC = 0, FRAME_ID = 2, STARTUP_SHUTTER_T = 16, SHUTTER_T = 18, LENS_T = 20,
            FOCAL_PLANE_T = 22, STATUS = 24, RANGE = 26;
    public static final int SYNC_WORD = 0x5AA5;
    /** The pixel block starts at this row and column of the 128 x 100 words. */
    public static final int FIRST_ROW = 5, FIRST_COLUMN = 4;

    /** Package: magic, range, min and max temperature (0.01 C), res/int/gain bytes, responsivity
     * (counts per radiance unit x 1000), base count, then the per-pixel gain correction (x 1/8192). */
    public static final int PKG_MAGIC = 0x31504347; // "GCP1" read little-endian
    public static final int PKG_RANGE = 4, PKG_T_MIN = 8, PKG_T_MAX = 12, PKG_RES = 16, PKG_INT = 17,
            PKG_GAIN = 18, PKG_RESPONSIVITY = 20, PKG_BASE = 24, PKG_GAIN_TABLE = 64;
    public static final int PKG_BYTES = PKG_GAIN_TABLE + WIDTH * HEIGHT * 2;
    public static final int GAIN_ONE = 8192;

    private SensorFormat() {
    }

    /** Byte offset of sensor pixel (x, y) in a frame. */
    public static int pixelOffset(int x, int y) {
        return 2 * ((y + FIRST_ROW) * FRAME_COLUMNS + x + FIRST_COLUMN);
    }

    /** The sensor's radiance scale: ((T + 273.15) / 100)^4, T in C. */
    public static double radiance(double celsius) {
        double k = (celsius + 273.15) / 100.0;
        return k * k * k * k;
    }

    public static double celsius(double radiance) {
        return Math.sqrt(Math.sqrt(Math.max(radiance, 1e-9))) * 100.0 - 273.15;
    }

    /** Share of the radiance that passes distance metres of air. */
    public static double transmission(double metres) {
        return Math.exp(-0.01 * metres);
    }

    public static int u16(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }

    public static int i32(byte[] b, int pos) {
        return u16(b, pos) | u16(b, pos + 2) << 16;
    }

    public static void putU16(byte[] b, int pos, int v) {
        b[pos] = (byte) v;
        b[pos + 1] = (byte) (v >> 8);
    }

    public static void putI32(byte[] b, int pos, int v) {
        putU16(b, pos, v);
        putU16(b, pos + 2, v >>> 16);
    }
}
