/*
 * Shows five CalibrationItemPanel rows, each 40 dp high, for editing k and b coefficients. The
 * back button detaches the panel, and the save button is handled by SaveCalibrationListener. The
 * first row's inputs are disabled, and the save path reads only rows item1 to item4. The owner has
 * to set saver before save is pressed.
 */
package app.calibration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.util.AppUtils;
import app.widget.movable.PageView;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;

import java.util.List;

public class CalibrationTablePanel extends PageView {

    public  Button closeButton;
    public Button saveButton;
    public LinearLayout dataLayout;
    public  CalibrationItemPanel item0;
    public  CalibrationItemPanel item1;
    public  CalibrationItemPanel item2;
    public  CalibrationItemPanel item3;
    public  CalibrationItemPanel item4;
    public CalibrationSaver saver;
    public CalibrationTablePanel(Context context) {
        // The buttons used here come from createView, so they must already be set by the time
        // super(context) returns.
        super(context);
        closeButton.setOnClickListener(new ClosePanelListener(this));
        saveButton.setOnClickListener(new SaveCalibrationListener(this));
    }

    @Override
    public View createView() {
        View layout= LayoutInflater.from(context).inflate(R.layout.setting_calibration_panel_kb,null);
        closeButton=layout.findViewById(R.id.btn_back);
        saveButton=layout.findViewById(R.id.btn_edit_kb_save);
        dataLayout=layout.findViewById(R.id.lay_data);

        item0=new CalibrationItemPanel(context);
        // A new item panel's inputs exist right after construction, so they can be disabled here.
        // Row 0 is shown but cannot be edited, and the save path does not read it.
        item0.kInput.setEnabled(false);
        item0.bInput.setEnabled(false);
        item1=new CalibrationItemPanel(context);
        item2=new CalibrationItemPanel(context);
        item3=new CalibrationItemPanel(context);
        item4=new CalibrationItemPanel(context);

        dataLayout.addView(item0.view,LinearLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(context,40));
        dataLayout.addView(item1.view,LinearLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(context,40));
        dataLayout.addView(item2.view,LinearLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(context,40));
        dataLayout.addView(item3.view,LinearLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(context,40));
        dataLayout.addView(item4.view,LinearLayout.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(context,40));
        return layout;
    }

    /**
     * Stores and writes the edited coefficients; true when they reached the device.
     */
    public interface CalibrationSaver {
        boolean save(List<CalibrationCoefficient> list);
    }
}
