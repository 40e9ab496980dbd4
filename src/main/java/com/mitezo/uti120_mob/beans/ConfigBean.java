/*
 * Holds the app settings that MyApp stores as Gson JSON. These cover display and feature switches,
 * offsets, measurement distance and temperature, palette, contrast and brightness, four
 * coefficient pairs, and sub-beans for language, temperature unit, marks, model and rate.
 * updateHotUnit switches the unit and converts the alarm limits along with it.
 * getCalibrationCoefficients returns the four pairs in a fixed order.
 */
package com.mitezo.uti120_mob.beans;

import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigBean implements Serializable {

    public static final long serialVersionUID = 1318824539146791008L;

    public int isL2R;

    public int ronheRate;

    /**
     * 是否进入矫正模式
     */
    public boolean isCalibrationMode = false;


    public LangBean mLangBean;
    public HotUnitBean mHotUnitBean;
    public TempMarkBean mTempMarkBean;
    public ModelInfoBean mModelInfoBean;
    public SRateBean mSRateBean;
    /**
     * 矫正列表
     */
    public List<CalibrationBean> datas_Calibration;


    /**
     * 自动旋转功能开关
     */
    public boolean isAutoLandscape_Enable = true;
    /**
     * 开启可见
     */
    public boolean isVissiableLight_Enable = true;
    /**
     * 分析工具条区域开关
     */
    public boolean isAnalyseToolBar_Enable = true;

    public int mOffsetX = 100, mOffsetY = 20;




    public float refDistant = 0.6f;
    public float environmentTemp = 22f;

    /**
     * Returns the four live coefficient objects, not copies, and renumbers their ids 0 to 3 on
     * each call, so edits made through the list change this config.
     */
    public List<CalibrationCoefficient> getCalibrationCoefficients() {
        List<CalibrationCoefficient> list = new ArrayList<>();
        list.add(coefficient_1);
        coefficient_1.id = 0;
        list.add(coefficient_2);
        coefficient_2.id = 1;
        list.add(coefficient_3);
        coefficient_3.id = 2;
        list.add(coefficient_4);
        coefficient_4.id = 3;

        return list;
    }

    public CalibrationCoefficient coefficient_1 = new CalibrationCoefficient();
    public CalibrationCoefficient coefficient_2 = new CalibrationCoefficient();
    public CalibrationCoefficient coefficient_3 = new CalibrationCoefficient();
    public CalibrationCoefficient coefficient_4 = new CalibrationCoefficient();

    public int colorPalate = 0;
    public int contrast = 33;
    public int bright = 33;

    /**
     * Gson uses this no-argument constructor when one is present, so sub-beans missing from the
     * stored JSON keep these defaults.
     */
    public ConfigBean() {
        mLangBean = new LangBean();
        mHotUnitBean = new HotUnitBean();
        mTempMarkBean = new TempMarkBean();
        mModelInfoBean = new ModelInfoBean();
        mSRateBean = new SRateBean();
    }

    public void setIsL2R(int param) {
        this.isL2R = param;
    }

    public void setOffSet(int offsetX, int offsetY){
        this.mOffsetX = offsetX;
        this.mOffsetY = offsetY;
    }

    public void setRonheRate(int param) {
        this.ronheRate = param;
    }

    public void updateHotUnit(SelectorBean bean) {


        int curUnitId = mHotUnitBean.id, oldUnitId = mHotUnitBean.type;
        String name = mHotUnitBean.name;

        // Limits are converted only when the unit id changes, and only from Celsius or Fahrenheit.
        // For example, going from Fahrenheit, 98.6 becomes (98.6 - 32) / 1.8 = 37.0 before
        // rounding to 3.
        if (bean.id != curUnitId) {

            if(curUnitId==HotUnitBean.Type_C){
                mTempMarkBean.almarmMax = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(mTempMarkBean.almarmMax),3);
                mTempMarkBean.almarmMin = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(mTempMarkBean.almarmMin),3);
            }else if(curUnitId==HotUnitBean.Type_F){
                mTempMarkBean.almarmMax = AppUtils.roundTo((float) ((mTempMarkBean.almarmMax - 32) / 1.8),3);
                mTempMarkBean.almarmMin = AppUtils.roundTo((float) ((mTempMarkBean.almarmMin - 32) / 1.8),3);
            }
        }

        // Both type and id take the new id.
        mHotUnitBean.type = mHotUnitBean.id = bean.id;
        mHotUnitBean.name = bean.name;
    }

    public void updateLangBean(SelectorBean bean) {
        mLangBean.id = bean.id;
        mLangBean.name = bean.name;
    }

}
