/*
 * Describes one calibration entry: a base and real value pair with an id, name, type and flags,
 * turned into text by toString.
 */
package com.mitezo.uti120_mob.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;

public class CalibrationBean implements Serializable {
    public static final long serialVersionUID = 1318824539146791008L;

    public static double offRate_max = 2;

    public int id;
    public String name;
    public double value_base, value_real;

    public boolean isDone;
    public boolean isCheck;

    public int typeId;


    /**
     * Rounds both values in place to two decimals, half up, so each call changes the fields; for
     * example, 36.125 becomes 36.13. An empty or null name is set to "" and gives empty text.
     */
    public String toString() {

        //四舍五入
        BigDecimal b1 = new BigDecimal(value_base);
        BigDecimal b2 = new BigDecimal(value_real);
        value_base = b1.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        value_real = b2.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();

        if (TextUtils.isEmpty(name)) {
            name = "";
            return "";
        } else {
            return value_base + " --> " + value_real;
        }

    }
}
