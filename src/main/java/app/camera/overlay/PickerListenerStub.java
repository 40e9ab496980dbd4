/*
 * A listener for HotBar's color picker whose callbacks all do nothing, so color changes and touch
 * tracking on the picker have no effect. The HotBar argument is not kept.
 */
package app.camera.overlay;

import com.mitezo.uti120_mob.widgets.ColorPickerView;

public class PickerListenerStub implements ColorPickerView.OnColorPickerChangeListener{

    public PickerListenerStub(HotBar panel){

    }
    @Override
    public void onColorChanged(ColorPickerView picker,int color){


    }


    @Override
    public void onStartTrackingTouch(ColorPickerView picker){

    }

    @Override
    public void onStopTrackingTouch(ColorPickerView picker){

    }
}
