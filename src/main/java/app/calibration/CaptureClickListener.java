/*
 * Records the live reading for the selected calibration row. A click copies the selected row's id
 * and base value, plus the panel's current actualValue, into a fresh bean. A worker thread then
 * sends that bean with CalibrationTask.calibrateOne. When that returns true, a task posted to the
 * loading view's thread writes the reading into the matching table row, marks it done and shows a
 * toast.
 */
package app.calibration;

import android.view.View;

import app.main.CalibrationTask;
import app.util.AppUtils;
import com.mitezo.uti120_mob.beans.CalibrationBean;

public class CaptureClickListener implements View.OnClickListener {

    public final CalibrationPanel page;
    public CaptureClickListener(CalibrationPanel page){
        this.page=page;
    }
    @Override
    public void onClick(View v) {
        try {
            CalibrationBean bean = page.listPanel.adapter.selected;//表格中，被选中的
            // Rows that are unselected, or selected but not ticked, are ignored.
            if (bean == null || !bean.isCheck) {
                //未选中校准点位是不处理的
                return;
            }
            CalibrationBean item = new CalibrationBean();                  //只存储三个参数，别的不设置
            item.id = bean.id;
            item.value_base = bean.value_base;
            // actualValue is read at click time, so later changes to it do not reach this capture.
            item.value_real = page.actualValue;//实测值
            new Thread(new CaptureTask(this,item)).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public class CaptureTask implements Runnable {

        public final CaptureClickListener outer;
        public final CalibrationBean bean;
        public CaptureTask(CaptureClickListener outer,CalibrationBean bean){
            this.outer=outer;
            this.bean=bean;
        }
        @Override
        public void run() {
            try {
                CalibrationTask task = (CalibrationTask) outer.page.task;
                // On false or an exception the table stays as it was and no toast appears.
                if (task.calibrateOne(bean)) {
                    outer.page.loadingView.post(new CaptureDoneTask(this));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public class CaptureDoneTask implements Runnable {

            public final CaptureTask captureTask;

            public CaptureDoneTask(CaptureTask captureTask){
                this.captureTask=captureTask;
            }

            @Override
            public void run() {
                CalibrationPanel panel = captureTask.outer.page;
                float real = (float) captureTask.bean.value_real;
                // Writes into the captured row, found by its id, even if the selection changed.
                CalibrationBean captured = null;
                // The loop does not break, so with duplicate ids the last matching row is the one
                // updated.
                for (CalibrationBean row : panel.listPanel.adapter.items) {
                    if (row.id == captureTask.bean.id) captured = row;
                }
                if (captured != null) {
                    //更新表格中被校准的点位
                    captured.value_real = real;
                    captured.isDone = true;
                    panel.listPanel.adapter.notifyDataSetChanged();
                }
                // The toast appears even when no row matched the id.
                AppUtils.showToast(captureTask.outer.page.context, "已校！");
            }
        }
    }

}
