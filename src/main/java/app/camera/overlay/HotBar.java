/*
 * Temperature scale next to the preview: a vertical color picker with a green indicator, plus text
 * fields for unit, maximum and minimum that HotUpdateTask fills. Picker events go to
 * PickerListenerStub.
 */
package app.camera.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.widgets.ColorPickerView;

public class HotBar {

    public View root;
    public Context context;
    public ColorPickerView picker;
    public TextView unitView;
    public TextView maxView;
    public TextView minView;



    public HotBar(Context context){
        this.context = context;
        this.root = LayoutInflater.from(this.context).inflate(R.layout.hot_bar,null);

        unitView = root.findViewById(R.id.txt_unit);
        maxView = root.findViewById(R.id.txt_max);
        minView = root.findViewById(R.id.txt_min);

        picker = root.findViewById(R.id.picker);

        picker.setIndicatorColor(Color.GREEN);
        picker.setOrientation(ColorPickerView.Orientation.VERTICAL);

        picker.setOnColorPickerChangeListener(new PickerListenerStub(this));

    }

    /**
     * Copies the colors into a 256-entry array in reverse, with colors[r] at 255 - r. A 256-color
     * palette therefore puts its first color at the end, and with fewer colors the leading slots
     * keep 0. theColors may hold at most 256 entries.
     */
    public void setColors(int[] theColors){

        // the 256-entry palette is filled in reverse order
        int[] thePalette = new int[256];
        int counter = theColors.length;

        int idx = 0;
        for(int r = 0; r < counter; r++){
            thePalette[255 - idx] = theColors[r];
            idx++;

        }

        picker.setColors(thePalette);

    }
}
