/*
 * One palette preview cell: a placeholder image that gives way to a BitmapSurfaceView once a
 * bitmap arrives, a check box showing selection, and a text label. Clicks toggle selection through
 * SwatchClickListener. Selecting reaches the owning ColorStyleBar through the SwatchSelectListener
 * stored in selectListener, which makes selection exclusive within the bar and reports it to the
 * bar's style listener.
 */
package app.camera.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.widgets.BitmapSurfaceView;

public class ColorSwatch {


    public View root;
    public Context context;
    public ImageView placeholder;
    public BitmapSurfaceView surfaceView;
    public CheckBox checkBox;
    public TextView label;
    public boolean selected;
    public Bitmap bitmap;
    public int paletteIndex;
    public SwatchListener selectListener;

    public Drawable colorDrawable;
    public Drawable transparentDrawable;

    public int[] colors;

    public ColorSwatch(Context context) {
        this.context = context;
        root = LayoutInflater.from(this.context).inflate(R.layout.color_style_bar_item, null);


        placeholder = root.findViewById(R.id.img);
        surfaceView = root.findViewById(R.id.surface_view);
        checkBox = root.findViewById(R.id.cb);

        label = root.findViewById(R.id.text);

        root.setOnClickListener(new SwatchClickListener(this));
    }

    /**
     * Selecting sets the bar's selectedSwatch, calls setSelected(false) on every other selected
     * swatch, then notifies the style listener. Deselecting only unchecks the box and calls
     * onDeselected, so it never loops back into the other swatches. selectListener must be a
     * SwatchSelectListener, since both branches cast to it.
     */
    public void setSelected(boolean isSelected) {
        selected = isSelected;

        if (selected) {

            if (this.transparentDrawable != null)
                checkBox.setChecked(true);

            if (selectListener != null) {

                ((SwatchSelectListener)selectListener).bar.selectedSwatch = ((SwatchSelectListener)selectListener).bar.swatches.get(((SwatchSelectListener)selectListener).swatch.paletteIndex);



                // bar.swatches.get(paletteIndex) finds this swatch because ColorStyleBar stores
                // swatch i at position i.
                ColorSwatch sel = ColorStyleBar.getSelectedSwatch(((SwatchSelectListener)selectListener).bar);

                // deselect every other swatch of the bar
                for (ColorSwatch row : ((SwatchSelectListener)selectListener).bar.swatches) {

                    if(sel.paletteIndex == row.paletteIndex)
                        continue;

                    if(row.selected)
                        row.setSelected(false);
                }

                // The listener is told only after the others are cleared, so it sees a single
                // selected swatch.
                if (ColorStyleBar.getStyleListener(((SwatchSelectListener)selectListener).bar) != null) {
                    ColorStyleBar.getStyleListener(((SwatchSelectListener)selectListener).bar).onSwatchSelected(ColorStyleBar.getSelectedSwatch(((SwatchSelectListener)selectListener).bar));
                }

            }

        } else {

            if (this.colorDrawable != null)
                checkBox.setChecked(false);

            if (selectListener != null) {

                ((SwatchSelectListener)selectListener).onDeselected();
            }
        }

    }

    /**
     * The view switch happens even for a null bitmap; in that case only storing and drawing are
     * skipped. Nothing in this class hides the surface view again.
     */
    public void setBitmap(Bitmap bitmap) {

        if (this.placeholder.getVisibility() == View.VISIBLE) {
            this.placeholder.setVisibility(View.GONE);
        }

        if (this.surfaceView.getVisibility() == View.GONE) {
            this.surfaceView.setVisibility(View.VISIBLE);
        }

        if (bitmap != null) {
            this.bitmap = bitmap;

            if (this.surfaceView != null)
                this.surfaceView.drawBitmap(bitmap);
        }
    }

    public void setLabel(String text) {
        if (text != null)
            label.setText(text);
    }

    public interface SwatchListener {

    }
}
