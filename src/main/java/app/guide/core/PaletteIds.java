/*
 * Holds the ten palette ids GuideCore chooses between by index 0–9; palette_256_2 is the fallback
 * whenever an index is negative or a custom palette cannot be read.
 */
package app.guide.core;

/**
 * Resource ids of the 256-entry palettes.
 */
public final class PaletteIds {
    public static final int palette_256_0 = 2131558401;
    public static final int palette_256_1 = 2131558402;
    public static final int palette_256_2 = 2131558403;
    public static final int palette_256_3 = 2131558404;
    public static final int palette_256_4 = 2131558405;
    public static final int palette_256_5 = 2131558406;
    public static final int palette_256_6 = 2131558407;
    public static final int palette_256_7 = 2131558408;
    public static final int palette_256_8 = 2131558409;
    public static final int palette_256_9 = 2131558410;
}
