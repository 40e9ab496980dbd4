/*
 * Builds the rate page: a header title bar above an inflated panel of three RateValuePicker
 * columns for label, kind and value. createView runs inside the base constructor, which lets the
 * constructor fill the pickers from rate and then attach RateKindSelectListener and
 * RateValueSelectListener. Those listeners write each choice back into rate and notify listener. A
 * kind change rebuilds the value column through createCustomList or a single-value list.
 */
package app.setting.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.SRateBean;
import com.mitezo.uti120_mob.setting.RateValuePicker;

import app.util.key.StringKey;
import app.widget.movable.PageView;
import app.widget.movable.TitleBar;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RatePanel extends PageView {

    public TitleBar titleBar;
    public LinearLayout container;
    public RateValuePicker labelPicker;
    public RateValuePicker kindPicker;
    public RateValuePicker valuePicker;
    public LinearLayout header;

    /**
     * Edited in place; it is the same object the dialog's caller passed in.
     */
    public SRateBean rate;
    /**
     * Notified with rate after each kind or value change.
     */
    public RateValuePicker.OnSelectedListener listener;

    public RatePanel(Context context, SRateBean rate) {
        super(context);
        this.rate = rate;
        // With a null rate the pickers stay empty, but the listeners are still attached and return
        // early on selection.
        if (null != this.rate) {
            try {
                List<SRateBean> label = new ArrayList<>();
                SRateBean item = new SRateBean();
                item.typeId = 2;
                item.name = AppUtils.getString(1, StringKey.set_sendRate_title);
                item.value = -1;
                label.add(item);
                // The label column gets one fixed entry showing the localized title.
                labelPicker.setData(label);

                List<SRateBean> kind = new ArrayList<>();
                kind.add(new SRateBean(SRateBean.TypeId_Custom, SRateBean.TypeName_Custom, SRateBean.TypeValue_Custom));
                kind.add(new SRateBean(SRateBean.TypeId_blackBody, SRateBean.TypeName_blackBody, SRateBean.TypeValue_blackBody));
                kindPicker.setData(kind);

                // The initial selections are made before the listeners are attached at the end of
                // the constructor, so this setup reports nothing.
                kindPicker.selectItem(this.rate.getTypeBean(), false);
                // The value column follows the stored kind: 100 steps for custom, one entry
                // otherwise.
                valuePicker.setData(createValueList(this.rate.getTypeBean()));
                valuePicker.selectItem(this.rate.getValueBean(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        valuePicker.setOnSelectedListener(new RateValueSelectListener(this));
        kindPicker.setOnSelectedListener(new RateKindSelectListener(this));
        // Replaces the fixed title set in createView with the localized string.
        titleBar.titleText.setText(AppUtils.getString(1, StringKey.set_sendRate_title));
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.com_layout_acty, null);
        container = view.findViewById(R.id.lay_container);
        header = view.findViewById(R.id.header);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 200));

        // This layout must contain the three picker ids; findViewById returns null for any that
        // are missing.
        View panel = LayoutInflater.from(context).inflate(R.layout.setting_sentrate_panel, null);
        labelPicker = panel.findViewById(R.id.ratePicker_label);
        kindPicker = panel.findViewById(R.id.ratePicker_kind);
        valuePicker = panel.findViewById(R.id.ratePicker_value);

        container.addView(panel, lp);

        titleBar = new TitleBar(context);
        header.addView(titleBar.view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        titleBar.titleText.setText("发射率");
        // Placeholder back handler; RateDialog replaces it.
        titleBar.backButton.setOnClickListener(new RateTitleClickListener(this));
        titleBar.rightButton.setVisibility(View.GONE);
        return view;
    }

    // The custom type offers the full value range, any other type only its own value
    public final List<SRateBean> createValueList(SRateBean type) {
        List<SRateBean> data;

        if (type.id == SRateBean.TypeId_Custom) {
            data = createCustomList();
        } else {
            data = new ArrayList<>();
            // The single entry uses id -1, with the type's value as both its name and its value; a
            // value of 0.95 gives the name "0.95".
            data.add(new SRateBean(-1, type.value + "", type.value));
        }

        return data;
    }

    // Values from 0.01 to 1.00 in steps of 0.01
    public final List<SRateBean> createCustomList() {
        List<SRateBean> data = new ArrayList<>();

        // Entry i has id i and value (i+1)/100, so index 0 is 0.01 and index 99 is 1.0.
        double value = 0;
        for (int i = 0; i < 100; i++) {
            SRateBean item = new SRateBean();
            item.id = i;
            // Rounding to two decimals at each step keeps repeated binary addition from drifting,
            // so the names stay short, such as "0.3".
            value = Math.round((value + 0.01) * 100) / 100.0;
            item.value = value;
            item.name = "" + item.value;
            data.add(item);
        }

        return data;
    }

}
