/*
 * Links a swatch to its ColorStyleBar; ColorSwatch casts its selectListener to this type to reach
 * the bar. onDeselected does nothing.
 */
package app.camera.overlay;

public class SwatchSelectListener implements ColorSwatch.SwatchListener{

    public final ColorSwatch swatch;
    public final ColorStyleBar bar;

    public SwatchSelectListener(ColorStyleBar bar,ColorSwatch s){
        this.swatch = s;
        this.bar = bar;
    }
    public void onDeselected(){

    }
}
