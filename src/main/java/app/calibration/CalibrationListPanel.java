/*
 * Wraps a plain ListView backed by a new CalibrationListAdapter; owners fill the list through the
 * adapter field.
 */
package app.calibration;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import app.widget.movable.PageView;

public class CalibrationListPanel extends PageView {
    public ListView listView;
    public CalibrationListAdapter adapter;
    public CalibrationListPanel(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        listView=new ListView(context);
        adapter=new CalibrationListAdapter(context);
        listView.setAdapter(adapter);
        return listView;
    }
}
