/*
 * Opens a coefficient table over the calibration page. An accepted click adds a new
 * CalibrationTablePanel across the whole page, fills its four item panels from the coefficients
 * stored in the app config, and installs a saver. The saver submits a list through the panel's
 * CalibrationTask and posts the submitted k and b values to the page's text on the UI thread,
 * whatever the outcome. It then returns the task's result.
 */
package app.calibration;

import android.view.View;
import android.widget.RelativeLayout;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;

import java.util.List;

import app.main.CalibrationTask;
import app.widget.movable.DebouncedClickListener;

public class ShowPanelAction extends DebouncedClickListener {
    //内嵌多个小单元Panel、在点击后的运行逻辑
    public final CalibrationPanel page;
    public ShowPanelAction(CalibrationPanel page){
        this.page=page;
    }

    @Override
    public void onAcceptedClick(View view) {
        final CalibrationTablePanel tablePanel = new CalibrationTablePanel(page.context);
        final RelativeLayout parent = (RelativeLayout) page.view;
        // Every accepted click adds another table panel, and none is removed here.
        parent.addView(tablePanel.view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        initPanel(tablePanel);
        tablePanel.saver = new CalibrationTablePanel.CalibrationSaver() {
            @Override
            public boolean save(final List<CalibrationCoefficient> list) {
                try {
                    CalibrationTask task = (CalibrationTask) page.task;
                    // calibrateList runs on the thread that calls save; only the text update is
                    // posted to the UI thread.
                    boolean saved = task.calibrateList(list);
                    //无论结果如何都显示提交的系数
                    page.view.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The list must hold at least four coefficients. With fewer, get
                                // throws inside this runnable, the text stays unchanged, and save
                                // still returns calibrateList's result.
                                String result ="&k1:".concat(String.valueOf(list.get(0).coe_k)).concat("&b1:").concat(String.valueOf(list.get(0).coe_b))
                                        .concat("&k2:").concat(String.valueOf(list.get(1).coe_k)).concat("&b2:").concat(String.valueOf(list.get(1).coe_b))
                                        .concat("&k3:").concat(String.valueOf(list.get(2).coe_k)).concat("&b3:").concat(String.valueOf(list.get(2).coe_b))
                                        .concat("&k4:").concat(String.valueOf(list.get(3).coe_k)).concat("&b4:").concat(String.valueOf(list.get(3).coe_b));

                                page.setParamText(  result);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    return saved;
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached only when the cast or calibrateList throws.
                return false;
            }
        };
    }

    private void initPanel(CalibrationTablePanel panel) {
        List<CalibrationCoefficient> list = MyApp.instance.getConfig().getCalibrationCoefficients();
        // With no stored coefficients, the item panels are left as created.
        if (list == null || list.size() == 0) {
            return;
        }
        try {
            for (CalibrationCoefficient coefficient : list) {
                CalibrationItemPanel itemPanel;
                // Ids 0 to 3 pick item1 to item4 and other ids are skipped; a repeated id calls
                // showCoefficient on the same panel again.
                if (coefficient.id == 0) {
                    itemPanel = panel.item1;
                } else if (coefficient.id == 1) {
                    itemPanel = panel.item2;
                } else if (coefficient.id == 2) {
                    itemPanel = panel.item3;
                } else if (coefficient.id == 3) {
                    itemPanel = panel.item4;
                } else {
                    //说明coefficient.id不是0123
                    continue;
                }
                //在每个面板表格里，设置系数
                itemPanel.showCoefficient(coefficient);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRepeatedClick(View v) {
        //不用处理
    }

}
