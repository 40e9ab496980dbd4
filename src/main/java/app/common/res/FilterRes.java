/*
 * Holds one int constant, device_filter, assigned once at class load.
 */
package app.common.res;

public final class FilterRes {
    public static final int device_filter;

    static {
        device_filter = 2131820544;
    }
}
