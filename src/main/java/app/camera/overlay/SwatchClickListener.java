/*
 * Toggles a swatch on each click, so clicking the selected swatch deselects it and clicking
 * another swatch selects it exclusively.
 */
package app.camera.overlay;

import android.view.View;

public class SwatchClickListener implements View.OnClickListener{

    public final ColorSwatch swatch;

    public SwatchClickListener(ColorSwatch swatch){
        this.swatch = swatch;
    }

    @Override
    public void onClick(View v) {

        swatch.selected = !swatch.selected;
        swatch.setSelected(swatch.selected);
    }
}
