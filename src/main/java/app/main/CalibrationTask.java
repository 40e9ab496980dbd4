/*
 * Sends calibration data to the USB controller: either the default set from CalibrationPanel, a
 * caller-given list of coefficients, or a single bean. Each method follows the same order: pause
 * the guide, wait 300 ms, send the data, wait 300 ms again. The guide is resumed in a finally
 * block, so it restarts even after a failure. Any exception makes the method return false.
 */
package app.main;

import app.calibration.CalibrationPanel;

import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.beans.CalibrationBean;
import com.mitezo.uti120_mob.beans.CalibrationCoefficient;

import java.util.List;

/**
 * 校准传感器。
 */
public class CalibrationTask implements CalibrationPanel.CalibrationHandler {
    public final MainActivity activity;

    public CalibrationTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true once every default bean has been sent; the results of updateCalibration are not
     * checked, so only an exception makes it return false.
     */
    public boolean calibrateAll() {
        try {
            activity.usbController.pauseGuide();
            Thread.sleep(300L);
            //校准sensor
            List<CalibrationBean> result = CalibrationPanel.createDefaultCalibrations();
            for (CalibrationBean bean : result) {
                activity.usbController.updateCalibration(bean);
            }
            Thread.sleep(300L);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            //结束校准sensor
            activity.usbController.resumeGuide();
        }
        return true;
    }

    /**
     * An empty list still pauses and resumes the guide and returns true.
     */
    public boolean calibrateList(List<CalibrationCoefficient> coefficients) {
        try {
            activity.usbController.pauseGuide();
            Thread.sleep(300L);
            //校准sensor
            for (CalibrationCoefficient coefficient : coefficients) {
                activity.usbController.updateCalibrationCoefficient(coefficient);
            }
            Thread.sleep(300L);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            //结束校准sensor
            activity.usbController.resumeGuide();
        }
        return true;
    }

    /**
     * Unlike the two batch methods, this one returns the controller's own result from
     * updateCalibration.
     */
    public boolean calibrateOne(CalibrationBean bean) {
        boolean result;
        try {
            activity.usbController.pauseGuide();
            Thread.sleep(300L);
            //校准sensor
            result = activity.usbController.updateCalibration(bean);
            Thread.sleep(300L);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            //结束校准sensor
            activity.usbController.resumeGuide();
        }
        return result;
    }
}
