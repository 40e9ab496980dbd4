/*
 * Lays out seven palette swatches side by side, each 120 dp wide, and tracks which one is
 * selected. Each swatch gets paletteIndex i, a label, the colors of PaletteLoader.palettes[i], and
 * a SwatchSelectListener tying it back to this bar. ColorSwatch.setSelected uses that link to set
 * selectedSwatch, clear the other swatches and call styleListener. setBitmaps and setLabels push
 * previews and captions to the swatches in list order.
 */
package app.camera.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.imaging.PaletteLoader;
import app.util.AppUtils;
import com.mitezo.uti120_mob.R;

import java.util.ArrayList;
import java.util.List;

public class ColorStyleBar {


    public List<ColorSwatch> swatches = new ArrayList<ColorSwatch>();
    public LinearLayout container;
    public View root;
    public Context context;


    public int rotation;

    public ColorSwatch selectedSwatch;


    public ColorStyleListener styleListener;

    public ColorStyleBar(Context context){

        this.context = context;

        root = LayoutInflater.from(this.context).inflate(R.layout.color_style_bar,null);

        container = root.findViewById(R.id.lay_container);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(this.context,120), ViewGroup.LayoutParams.MATCH_PARENT);

        // paletteIndex equals the swatch's position in swatches, and ColorSwatch.setSelected
        // relies on this when it looks up the selected swatch by index. PaletteLoader.palettes
        // needs at least seven entries.
        for (int i = 0; i < 7; i++) {

            ColorSwatch swatch = new ColorSwatch(this.context);
            swatch.colorDrawable = null;
            swatch.transparentDrawable = null;

            // Both drawables must be non-null: ColorSwatch checks the box only when
            // transparentDrawable is set, and unchecks it only when colorDrawable is set.
            if(swatch.colorDrawable == null)
                swatch.colorDrawable = new ColorDrawable();

            if(swatch.transparentDrawable == null)
                swatch.transparentDrawable = swatch.context.getDrawable(R.drawable.shap_trans);

            swatch.paletteIndex = i;
            // Labels read "pallet 0" to "pallet 6" until setLabels replaces them.
            swatch.setLabel("pallet " + i);
            swatch.colors = PaletteLoader.palettes[i];


            container.addView(swatch.root,params);
            swatches.add(swatch);

            swatch.selectListener = new SwatchSelectListener(this,swatch);
        }

    }

    public static ColorSwatch getSelectedSwatch(ColorStyleBar bar) {
        return bar.selectedSwatch;
    }

    public static ColorStyleListener getStyleListener(ColorStyleBar bar) {
        return bar.styleListener;
    }

    public void reset(){


    }

    public void setStyleListener(ColorStyleListener listener){
        this.styleListener = listener;
    }



    /**
     * Pairs bitmaps with swatches by index and stops at the shorter list. For example, 3 bitmaps
     * with 7 swatches fill swatches 0 to 2 and leave 3 to 6 unchanged, while 9 bitmaps fill all 7
     * and ignore the last two. Null or empty input changes nothing.
     */
    public void setBitmaps(List<Bitmap> bitmaps){

        if(bitmaps == null || bitmaps.size() == 0)
            return;

        int counter = 0;
        if(bitmaps.size() < swatches.size()) {

            for (Bitmap r : bitmaps) {

                swatches.get(counter).setBitmap(r);
                counter++;
            }
        }
        else{
            for (ColorSwatch row : swatches) {
                row.setBitmap(bitmaps.get(counter));
                counter++;
            }
        }

    }

    public void setLabels(List<String> labels){

        if(labels == null || labels.size() == 0)
            return;

        int counter = 0;
        if(labels.size() < swatches.size()) {

            for (String r : labels) {

                // Concatenating with "" always yields a non-null String, so setLabel never skips
                // an entry.
                swatches.get(counter).setLabel("" + r);
                counter++;
            }
        }
        else{
            for (ColorSwatch row : swatches) {
                row.setLabel("" + labels.get(counter));
                counter++;
            }
        }
    }

    public interface ColorStyleListener{
        public void onSwatchSelected(ColorSwatch swatch);
    }
}
