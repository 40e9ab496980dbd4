/*
 * Copies a value chosen in RatePanel's value picker into panel.rate's value, id and name. It then
 * reports the updated rate to panel.listener when one is set.
 */
package app.setting.dialog;

import com.mitezo.uti120_mob.beans.SRateBean;
import com.mitezo.uti120_mob.setting.RateValuePicker;

public class RateValueSelectListener implements RateValuePicker.OnSelectedListener {

    public final RatePanel panel;

    public RateValueSelectListener(RatePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onSelected(SRateBean data) {
        try {
            // A null rate or selection is ignored.
            if (null == panel.rate || null == data) return;

            panel.rate.value = data.value;
            panel.rate.id = data.id;
            panel.rate.name = data.name;
            if (null != panel.listener) panel.listener.onSelected(panel.rate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
