/*
 * Builds the calibration screen: createView inflates the layout and a CalibrationListPanel, and
 * the constructor then mounts that list and gives each button a debounced listener that holds this
 * panel. Readings arrive through updateValues, updateShutters and setParamText, which post their
 * text changes to the views so they can be called from worker threads. The value path and the
 * shutter path are each throttled to one redraw per 700 ms. The range and reset buttons act only
 * once the owner has set task, and their listeners cast it to CalibrationTask.
 */
package app.calibration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.widget.movable.PageView;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.CalibrationBean;

import java.util.ArrayList;
import java.util.List;

public class CalibrationPanel extends PageView {
    public CalibrationListPanel listPanel;
    public Button refreshButton;
    public Button finishButton;
    public Button exitButton;
    public Button closeButton;
    public Button submitButton;
    public Button editKbButton;
    public Button resetButton;
    public Button rangeHeightButton;
    public Button rangeLowButton;
    public TextView paramText;
    public TextView estimateText;
    public TextView actualText;
    public TextView shutterInitText;
    public TextView shutterRealText;
    public TextView lensText;
    public TextView planeText;
    /**
     * Typed as the empty CalibrationHandler, but the range and reset listeners cast it to
     * CalibrationTask, so those casts throw for any other implementation.
     */
    public CalibrationHandler task;
    public LinearLayout dataLayout;
    public View loadingView;
    /**
     * Time of the last value redraw; starting at 0 lets the first call through.
     */
    public long lastRefresh;
    public long lastShutterRefresh;
    /**
     * Stays -1 until the first updateValues call.
     */
    public double actualValue=-1;
    public double estimateValue=-1;
    public CalibrationPanel(Context context) {
        // The views used below are fields that createView fills during super(context). They have
        // no initializers, because initializers run after super and would reset them to null.
        super(context);
        dataLayout.addView(listPanel.view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        finishButton.setOnClickListener(new CalibrationAction(this));
        exitButton.setOnClickListener(new ResetClickListener(this));
        closeButton.setOnClickListener(new RetryClickListener(this));
        submitButton.setOnClickListener(new CaptureClickListener(this));
        refreshButton.setOnClickListener(new ShowResultClickListener(this));
        editKbButton.setOnClickListener(new ShowPanelAction(this));
        resetButton.setOnClickListener(new ValidateCalibrationListener(this));
        // Both range buttons pass 4000 as their debounce interval in milliseconds.
        rangeHeightButton.setOnClickListener(new StartHeightCalibrationListener(this,4000));
        rangeLowButton.setOnClickListener(new StartLowCalibrationListener(this,4000));

    }

    @Override
    public View createView() {
        View layout= LayoutInflater.from(context).inflate(R.layout.setting_calibration_panel,null);
        dataLayout=layout.findViewById(R.id.lay_data);
        exitButton =layout.findViewById(R.id.btn_exit);
        closeButton =layout.findViewById(R.id.btn_close);
        paramText =layout.findViewById(R.id.txt_param);
        estimateText =layout.findViewById(R.id.txt_value_new);
        actualText =layout.findViewById(R.id.txt_value_real);
        shutterInitText =layout.findViewById(R.id.txt_shutter_init);
        shutterRealText =layout.findViewById(R.id.txt_shutter_real);
        lensText =layout.findViewById(R.id.txt_jintong);
        planeText =layout.findViewById(R.id.txt_plant);
        refreshButton =layout.findViewById(R.id.btn_refresh);
        finishButton =layout.findViewById(R.id.btn_finish);
        submitButton =layout.findViewById(R.id.btn_submit);
        editKbButton =layout.findViewById(R.id.btn_edit_kb);
        resetButton =layout.findViewById(R.id.btn_reset);
        rangeHeightButton=layout.findViewById(R.id.btn_range_height);
        rangeLowButton=layout.findViewById(R.id.btn_range_low);
        loadingView=layout.findViewById(R.id.progress_loading);
        listPanel=new CalibrationListPanel(context);

        return layout;
    }

    public final void closePanel() {
        // Only detaches the view; calibration mode stays on, unlike in exitCalibration.
        AppUtils.removeFromParent(view);
        AppUtils.showToast(context,"已关闭");
    }

    public final void exitCalibration() {
        // Clears the shared config flag first, then detaches the view and shows two toasts.
        MyApp.instance.getConfig().isCalibrationMode=false;
        AppUtils.removeFromParent(view);
        AppUtils.showToast(context,"已关闭");
        AppUtils.showToast(context,"已退出校准模式！");
    }

    public void showItems(List<CalibrationBean> items) {
        // A null list is ignored and the previous rows stay. The adapter keeps this list object
        // itself, not a copy.
        if(items==null) return;
        listPanel.adapter.items=items;
        listPanel.adapter.notifyDataSetChanged();
    }

    /**
     * Returns ten points with ids and typeIds 0 to 9, named P0 to P9. Their base values are -10,
     * -5, 0, 20, 45, 80, 120, 250, 350 and 450, and each real value is 0.2 above its base.
     */
    public static List<CalibrationBean> createDefaultCalibrations(){
        List<CalibrationBean> calibrationBeans=new ArrayList<>();
        double lastTemp=0;
        for(int i=0;i<10;i++){
            CalibrationBean bean=new CalibrationBean();
            bean.id=i;
            bean.typeId=i;
            bean.name="P"+i;

            if(i==0){
                // Math.round of an int returns the same whole number, so for i=3, round(20) is 20,
                // times 100 is 2000, and over 100.f is 20.0.
                lastTemp=(Math.round(-10)*100)/100.f;
            }

            else if(i==1){
                lastTemp=(Math.round(-5)*100)/100.f;
            }
            else if(i==2){
                lastTemp=(Math.round(0)*100)/100.f;
            }
            else if(i==3){
                lastTemp=(Math.round(20)*100)/100.f;
            }
            else if(i==4){
                lastTemp=(Math.round(45)*100)/100.f;
            }
            else if(i==5){
                lastTemp=(Math.round(80)*100)/100.f;
            }
            else if(i==6){
                lastTemp=(Math.round(120)*100)/100.f;
            }
            else if(i==7){
                lastTemp=(Math.round(250)*100)/100.f;
            }
            else if(i==8){
                lastTemp=(Math.round(350)*100)/100.f;
            }
            else if(i==9){
                lastTemp=(Math.round(450)*100)/100.f;
            }

            bean.value_base=lastTemp;

                // For example, base 20.0 gives a real value of about 20.2, held as a double.
                bean.value_real=lastTemp+0.2;

            calibrationBeans.add(bean);


        }
        return calibrationBeans;
    }

    public void updateValues(float actual, float estimate) {
        // The rounded values are stored on every call, even when the redraw below is skipped, so
        // the next redraw shows the newest ones.
        actualValue= AppUtils.roundTo(actual,1);
        estimateValue= AppUtils.roundTo(estimate,1);
        try {
            if(estimateText==null||actualText==null) return;
            // Redraws at most once per 700 ms: after a redraw at time 0, a call at 500 ms is
            // skipped and one at 800 ms draws.
            if(System.currentTimeMillis()-lastRefresh<700) return;
            lastRefresh=System.currentTimeMillis();
            // The runnable reads the fields when it runs, not when it is posted, so it shows
            // whatever values are newest at that moment.
            estimateText.post(new Runnable() {
                @Override
                public void run() {
                    actualText.setText("实测:"+actualValue);
                    estimateText.setText("估值:"+estimateValue+"");
                }
            });
        }catch (Exception e){e.printStackTrace();}

    }

    public void updateItem(CalibrationBean item) {

    }

    /**
     * Checks item's row, as a tap on it would, unchecking the row checked before, and scrolls to it.
     */
    public void selectItem(CalibrationBean item) {
        CalibrationListAdapter adapter = listPanel.adapter;
        // Compares by reference, whereas a tap in the adapter compares with equals.
        if (adapter.selected != null && adapter.selected != item) {
            adapter.selected.isCheck = false;
        }
        item.isCheck = true;
        adapter.selected = item;
        adapter.notifyDataSetChanged();
        // The list scrolls to the row only when the item is in the current list.
        if (adapter.items != null && adapter.items.contains(item)) {
            listPanel.listView.setSelection(adapter.items.indexOf(item));
        }
    }


    public void updateShutters(float shutterInit, float shutterReal, float lens, float focusPlane) {
        try {
            // This path has its own timestamp, so value redraws and shutter redraws do not
            // throttle each other. Unlike in updateValues, the views are not null-checked.
            if(System.currentTimeMillis()-lastShutterRefresh<700) return;
            lastShutterRefresh=System.currentTimeMillis();
            shutterInitText.post(new Runnable() {
                @Override
                public void run() {
                    // Each reading is rounded to one decimal when drawn.
                    shutterInitText.setText("开机快们:"+ AppUtils.roundTo(shutterInit,1));
                    shutterRealText.setText("实时快们:"+AppUtils.roundTo(shutterReal,1));
                    lensText.setText("镜筒:"+ AppUtils.roundTo(lens,1));
                    planeText.setText("焦平面:"+AppUtils.roundTo(focusPlane,1));
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    public void setParamText(final String text) {
        try {
            // Not throttled: every call posts, and the text posted last wins.
            if(paramText==null) return;
            paramText.post(new Runnable() {
                @Override
                public void run() {
                    paramText.setText(text);
                }
            });
        }
        catch (Exception e){e.printStackTrace();}
    }


    public interface CalibrationHandler{

    }
}
