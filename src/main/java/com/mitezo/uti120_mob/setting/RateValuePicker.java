/*
 * Wheel picker of SRateBean items that remembers the item under the wheel and forwards each change
 * to an optional OnSelectedListener.
 */
package com.mitezo.uti120_mob.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import app.thermal.core.widget.WheelPicker;

import com.mitezo.uti120_mob.beans.SRateBean;

import java.util.List;

public class RateValuePicker extends WheelPicker<SRateBean> {
    public SRateBean selectedBean;
    public OnSelectedListener selectedListener;

    public RateValuePicker(Context context) {
        this(context, null);
    }

    public RateValuePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateValuePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The sample text fixes the width used to measure the items.
        setItemMaximumWidthText("自定义材料 00");

        // Each wheel change updates selectedBean before the listener runs, so the listener can
        // read it.
        setOnWheelChangeListener(new OnWheelChangeListener<SRateBean>() {
            @Override
            public void onWheelChanged(SRateBean item, int position) {
                selectedBean = item;
                if (selectedListener != null) {
                    selectedListener.onSelected(item);
                }
            }
        });

    }

    /**
     * Scrolls to the first item whose id matches bean.id; when none matches, index ends equal to
     * the list size.
     */
    public void selectItem(SRateBean bean, boolean smoothScroll) {
        int index = 0;
        for (SRateBean b :dataList) {
            if (b.id == bean.id) {
                break;
            } else {
                Log.d("setSelectedItem", b.value + "?=" + bean.value);
                index++;
            }
        }

        selectPosition(index, smoothScroll);
    }

    /**
     * Replacing the data always moves the wheel back to position 0 without animation.
     */
    public void setData(List<SRateBean> list) {
        setDataList(list);
        selectPosition(0, false);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        selectedListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(SRateBean item);
    }
}
