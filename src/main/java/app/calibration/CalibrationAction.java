/*
 * Turns the nine captured calibration rows into four segment fits and submits them. On an accepted
 * click, a worker thread splits the adapter's items into four overlapping runs and fits each with
 * AppUtils.fitCoefficient. It numbers the results 0 to 3, writes them into the app config, and
 * passes the config's coefficient list to the panel's CalibrationTask. Only when calibrateList
 * returns true does it post back to the UI thread to show the k and b values and a toast.
 */
package app.calibration;

import android.view.View;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.CalibrationBean;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;

import app.main.CalibrationTask;
import app.widget.movable.DebouncedClickListener;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CalibrationAction extends DebouncedClickListener {
    //提交校准结果
    public final CalibrationPanel page;
    public CalibrationAction(CalibrationPanel page){
        this.page=page;
    }

    @Override
    public void onAcceptedClick(View view) {
        // The loading view is hidden at the start, not after the submission, and nothing in this
        // method shows it again.
        page.loadingView.setVisibility(View.GONE);
        new Thread(new Runnable() {//分段拟合系数并保存，提交成功后显示结果
            @Override
            public void run() {
                try {
                    //根据不同的分段取拟合
                    List<CalibrationBean> beans = page.listPanel.adapter.items;
                    // Rows 0-2, 2-5, 5-6 and 6-8 form the four segments; rows 2, 5 and 6 each end
                    // one segment and start the next. With fewer than nine rows, a get call throws
                    // before anything is saved, and the catch below swallows it, so the click then
                    // does nothing visible.
                    List<CalibrationBean> coe1 = new ArrayList<>();
                    coe1.add(beans.get(0));
                    coe1.add(beans.get(1));
                    coe1.add(beans.get(2));
                    List<CalibrationBean> coe2 = new ArrayList<>();
                    coe2.add(beans.get(2));
                    coe2.add(beans.get(3));
                    coe2.add(beans.get(4));
                    coe2.add(beans.get(5));
                    List<CalibrationBean> coe3 = new ArrayList<>();
                    coe3.add(beans.get(5));
                    coe3.add(beans.get(6));
                    List<CalibrationBean> coe4 = new ArrayList<>();
                    coe4.add(beans.get(6));
                    coe4.add(beans.get(7));
                    coe4.add(beans.get(8));

                    // Ids 0 to 3 follow segment order; ShowPanelAction uses the same ids to pick
                    // item1 to item4.
                    CalibrationCoefficient coefficient_1 = AppUtils.fitCoefficient(coe1);//每一次的拟合，编号为0-3
                    coefficient_1.id = 0;
                    CalibrationCoefficient coefficient_2 = AppUtils.fitCoefficient(coe2);
                    coefficient_2.id = 1;
                    CalibrationCoefficient coefficient_3 = AppUtils.fitCoefficient(coe3);
                    coefficient_3.id = 2;
                    CalibrationCoefficient coefficient_4 = AppUtils.fitCoefficient(coe4);
                    coefficient_4.id = 3;
                    // The config is updated before the submission, so it keeps the new
                    // coefficients even when calibrateList returns false or throws.
                    MyApp.instance.getConfig().coefficient_1 = coefficient_1;
                    MyApp.instance.getConfig().coefficient_2 = coefficient_2;
                    MyApp.instance.getConfig().coefficient_3 = coefficient_3;
                    MyApp.instance.getConfig().coefficient_4 = coefficient_4;
                    CalibrationTask calibrationTask = (CalibrationTask) page.task;
                    // On false there is no message, and the new values stay only in the config.
                    if (calibrationTask.calibrateList(MyApp.instance.getConfig().getCalibrationCoefficients())) {
                        page.view.post(new Runnable() {
                            @Override
                            public void run() {
                                //拼接结果
                                String result = "&k1:".concat(String.valueOf(coefficient_1.coe_k)).concat("&b1:").concat(String.valueOf(coefficient_1.coe_b))
                                        .concat("&k2:").concat(String.valueOf(coefficient_2.coe_k)).concat("&b2:").concat(String.valueOf(coefficient_2.coe_b))
                                        .concat("&k3:").concat(String.valueOf(coefficient_3.coe_k)).concat("&b3:").concat(String.valueOf(coefficient_3.coe_b))
                                        .concat("&k4:").concat(String.valueOf(coefficient_4.coe_k)).concat("&b4:").concat(String.valueOf(coefficient_4.coe_b));

                                // The text takes the form "&k1:<k>&b1:<b>" repeated for segments 1
                                // to 4, e.g. "&k1:1.02&b1:-0.5&k2:...".
                                page.setParamText(  result);
                                AppUtils.showToast(page.context, "success 校准完成！");
                            }
                        });
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Left empty, so a click routed here does nothing.
     */
    @Override
    public void onRepeatedClick(View view) { }

}
