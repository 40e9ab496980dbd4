/*
 * Reacts to a new kind in RatePanel's kind picker. It records the kind on panel.rate, rebuilds the
 * value column for that kind, and selects the column's last value. It then reports the updated
 * rate to panel.listener.
 */
package app.setting.dialog;

import com.mitezo.uti120_mob.beans.SRateBean;
import com.mitezo.uti120_mob.setting.RateValuePicker;

import java.util.ArrayList;
import java.util.List;

public class RateKindSelectListener implements RateValuePicker.OnSelectedListener {

    public final RatePanel panel;

    public RateKindSelectListener(RatePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onSelected(SRateBean data) {
        try {
            // Any missing piece makes the selection a no-op.
            if (null == panel.rate || null == data || null == panel.valuePicker) return;

            panel.rate.typeId = data.id;
            panel.rate.typeName = data.name;

            List<SRateBean> valueList;

            // The custom kind gets 100 values from 0.01 to 1.00. Any other kind gets a single
            // entry with id -1 holding its own value.
            if (data.id == SRateBean.TypeId_Custom) {
                valueList = panel.createCustomList();
            } else {
                valueList = new ArrayList<>();
                valueList.add(new SRateBean(-1, data.value + "", data.value));
            }

            panel.valuePicker.setData(valueList);

            // Takes the last entry. For the custom kind that is 1.0 with id 99; otherwise it is
            // the kind's only value.
            SRateBean lastValue = valueList.get(valueList.size() - 1);
            panel.valuePicker.selectItem(lastValue, false);
            panel.rate.value = lastValue.value;
            panel.rate.id = lastValue.id;
            panel.rate.name = lastValue.name;

            if (null != panel.listener)
                panel.listener.onSelected(panel.rate);

        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the picker callback never throws.
            e.printStackTrace();
        }
    }

}
