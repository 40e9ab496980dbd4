/*
 * Page holding the recording time text. createView inflates record_time and keeps its TextView in
 * timeView, which stays null until createView has run.
 */
package app.camera.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.widget.movable.PageView;
import com.mitezo.uti120_mob.R;

public class RecordTimeView extends PageView {


    public TextView timeView;

    public RecordTimeView(Context context) {
        super(context);

    }

    @Override
    public View createView(){

        View root = LayoutInflater.from(this.context).inflate(R.layout.record_time,null);

        timeView = root.findViewById(R.id.txt_time);

        return root;
    }

}
