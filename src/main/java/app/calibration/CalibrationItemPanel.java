/*
 * Edits one pair of calibration coefficients, k and b, in a row inflated from a layout.
 * showCoefficient binds a CalibrationCoefficient to the row and has to come first, because
 * readCoefficient writes the typed values back into that same object and returns it.
 */
package app.calibration;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.widget.movable.PageView;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;

public class CalibrationItemPanel extends PageView {
    public CalibrationCoefficient coefficient;
    public TextView numberView;
    public EditText kInput;
    public EditText bInput;
    public CalibrationItemPanel(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View panel=LayoutInflater.from(context).inflate(R.layout.cal_coe_item,null);
        numberView=panel.findViewById(R.id.txt_num);
        kInput=panel.findViewById(R.id.txt_k);
        bInput=panel.findViewById(R.id.txt_b);
        // Signed decimal input lets negative and fractional values be typed; b gets the same
        // setting below.
        kInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
        bInput.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
        return panel;
    }

    public void showCoefficient(CalibrationCoefficient c){
        coefficient=c;
        kInput.setText(""+coefficient.coe_k);
        bInput.setText(""+coefficient.coe_b);
        // The label is the 1-based number plus a fixed range for ids 0 to 3, so id 2 gives
        // "3(80-150)"; any other id gets only the number, so id 4 gives "5".
        int i=coefficient.id+1;
        String numberStr=i+"";
        if(coefficient.id==0){
            numberStr+="(-10-0)";
        }
        else if(coefficient.id==1){
            numberStr+="(0-80)";
        }
        else if(coefficient.id==2){
            numberStr+="(80-150)";
        }
        else if(coefficient.id==3){
            numberStr+="(100-400)";
        }
        numberView.setText(numberStr);

    }



    public CalibrationCoefficient readCoefficient(){
        // A field that fails to parse, such as an empty, "-" or non-numeric entry, keeps its old
        // value, and the exception is only printed. k is written before b, so a bad b still leaves
        // a new k. If showCoefficient was never called, the caught exception leaves the result
        // null.
        try {
            coefficient.coe_k=Double.valueOf(kInput.getText().toString()).floatValue();
            coefficient.coe_b=Double.valueOf(bInput.getText().toString()).floatValue();
        }catch (Exception e){e.printStackTrace();}
        return coefficient;
    }
}
