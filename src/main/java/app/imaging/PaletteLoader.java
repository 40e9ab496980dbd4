/*
 * Fills the shared static table palettes with colour lookup tables read from text assets, in one
 * of two formats chosen by the flag. RGB565 mode parses hex values and converts each through
 * ColorUtil. The other mode reads decimal values in groups of four. loadPalettes writes slots 0 to
 * 9 and never touches slot 10. Both parsers return plain int colour arrays that are stored by slot
 * index, so callers reach a palette by its number.
 */
package app.imaging;

import android.content.Context;
import android.graphics.Color;

import com.serenegiant.usb.common.ColorUtil;

public class PaletteLoader {
    /**
     * Slot 10 keeps these initial 256 zeros. Each loaded slot is replaced by an array sized from
     * the token count in its file, not a fixed 256.
     */
    public static int[][] palettes = new int[11][256];

    public static boolean loadPalettes(Context context, boolean palette565) {
        try {
            if (palette565) {
                palettes[0] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_Iron.txt"));
                palettes[1] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_RainBow.txt"));
                palettes[2] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_WhiteHot.txt"));
                palettes[3] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_RedHot.txt"));

                // palette 4 is palette 2 in reverse order
                int[] palette = palettes[2];
                // If slot 2 failed to parse and is null, the exception is caught here and slot 4
                // is stored as null too.
                int[] palette2 = null;
                try {
                    palette2 = new int[palette.length];
                    int idx2 = 0;
                    for (int color : palette) {
                        // Writes each colour to the mirrored index, so [a,b,c] becomes [c,b,a].
                        palette2[palette.length - 1 - idx2] = color;
                        idx2++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                palettes[4] = palette2;

                palettes[5] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_Lava.txt"));
                palettes[6] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_RainBowHC.txt"));

                // In RGB565 mode, slots 7, 8 and 9 are each parsed again from the same file as
                // slot 0, giving separate arrays with equal contents.
                palettes[7] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_Iron.txt"));
                palettes[8] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_Iron.txt"));
                palettes[9] = parseRgb565Palette(FileUtils.readAssetText(context, "palettes565/palettes565_Iron.txt"));
            } else {
                palettes[0] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_0.txt"));
                palettes[1] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_1.txt"));
                palettes[2] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_2.txt"));
                palettes[3] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_3.txt"));
                palettes[4] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_4.txt"));
                palettes[5] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_5.txt"));
                palettes[6] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_6.txt"));
                palettes[7] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_7.txt"));
                palettes[8] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_8.txt"));
                palettes[9] = parseRgbColors(FileUtils.readAssetText(context, "palettes888/guideColors_rgba_9.txt"));
            }
            // Returns true even when a parser stored null in a slot, because parseRgb565Palette
            // catches its own errors.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int[] parseRgbColors(String palette) {
        palette = palette.replace("{", "");
        palette = palette.replace("}", "");
        palette = palette.trim();

        String[] colors = palette.split(",");
        // Each group of four tokens yields one colour. For example, "{255,0,0,255,0,0,255,255}"
        // has 8 tokens and gives red and blue.
        int[] intColors = new int[colors.length / 4];

        int k = 0;
        for (int i = 0; i < colors.length; i++) {
            if (i % 4 == 0) {
                try {
                    // Only the first three tokens of each group are used as red, green and blue.
                    // The fourth is skipped, and Color.rgb makes every entry fully opaque. A token
                    // that fails to parse leaves that entry at 0, and leftover tokens that do not
                    // fill a whole group throw inside this try and add no entry.
                    intColors[k] = Color.rgb(Integer.valueOf(colors[i].trim()), Integer.valueOf(colors[i + 1].trim()),
                            Integer.valueOf(colors[i + 2].trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                k++;
            }
        }
        return intColors;
    }

    public static int[] parseRgb565Palette(String palette565) {
        int[] palette = null;
        try {
            palette565 = palette565.replace("{", "");
            palette565 = palette565.replace("}", "");
            palette565 = palette565.trim();

            String[] palette565Arr = palette565.split(",");
            palette = new int[palette565Arr.length];
            int k = 0;
            for (String rgb565Color : palette565Arr) {
                // Strips the 0x prefix and parses the rest as hex, so a token like "0xF800"
                // becomes 63488 before conversion. A single bad token sends control to the catch,
                // and the whole palette is returned as null.
                palette[k++] = ColorUtil.RGB565_TO_RGB888(Integer.parseInt(rgb565Color.replace("0x", "").trim(), 16));
            }

        } catch (Exception e) {
            e.printStackTrace();
            palette = null;
        }
        return palette;
    }
}
