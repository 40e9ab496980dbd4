/*
 * Brings a connected USB camera into a usable state and reports the outcome to the screen. run
 * calls initDevice, which works through a fixed sequence. It waits for the run status to read
 * ready, then stores the firmware version in the shared config. If saveFiles is set, it reads the
 * high and low calibration frames into files. It then loads the eight correction coefficients and,
 * in calibration mode, the calibration temperature table, and the first failing step ends it with
 * false. On success run asks the controller to start uploading, sets the frame loop running and
 * applies the settings; either way it passes a success flag and a user message to the controller's
 * listener.
 */
package app.camera;

import android.text.TextUtils;
import android.util.Log;

import app.imaging.FileUtils;
import app.guide.core.GuideCore;
import camera.usb.control.CameraController;
import camera.usb.control.UsbLifecycle;
import app.usb.util.ByteUtils;
import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.beans.CalibrationBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceInitTask implements Runnable {
    /**
     * Every method here casts this to CameraController, so any other UsbLifecycle makes each step
     * throw, which the callers catch and treat as failure.
     */
    public UsbLifecycle device;
    /**
     * Only checked for null in run: when it is null, no result is reported at all.
     */
    public InitCallback callback;
    /**
     * Written by run from the result of initDevice; left unchanged if that call throws.
     */
    public boolean initSuccess;
    /**
     * When true, initDevice also reads both calibration frames from the device and writes them to
     * files; when false, that step is skipped.
     */
    public boolean saveFiles = true;

    public DeviceInitTask(UsbLifecycle device, InitCallback initCallback) {
        this.device = device;
        callback = initCallback;
    }

    /**
     * Blocks the calling thread. The status polling alone can take about five seconds, and each
     * retry loop sleeps 100 ms between tries, so call it from a worker thread, as run does.
     * Returns true only when every step succeeded.
     */
    public final boolean initDevice() {
        try {
            //连接设备
            if (device == null) {
                return false;
            }

            //等待 初始化状态
            boolean canInit = waitInitReady();
            if (!canInit) {
                return false;
            }

            boolean versionOK = false;
            try {
                // The version string is stored in the shared config even when it is empty. An
                // empty string, which readVersion returns on any read error, counts as failure.
                MyApp.instance.getConfig().mModelInfoBean.mVersionName = readVersion();
                versionOK = !TextUtils.isEmpty(MyApp.instance.getConfig().mModelInfoBean.mVersionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!versionOK) {
                return false;
            }

            //读图
            if (saveFiles) {
                boolean rstHeight = false, rstLow = false;
                // The directory is created first so that the frame files written below have a
                // parent; a failure to create it is only logged.
                String dir = FileUtils.rootDir;
                //create dir
                try {
                    File dirObj = new File(dir);
                    if (!dirObj.exists()) dirObj.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 多次读图
                try {
                    // times counts down from 5 to 0, so the high frame (type 1) is tried up to six
                    // times, 100 ms apart, and the loop stops at the first non-null frame. A null
                    // frame or a thrown read counts as a failed try.
                    for (int times = 5; ; times--) {
                        try {
                            byte[] pkgHeight = ((CameraController) device).readFrameData(1);
                            if (pkgHeight != null) {
                                FileUtils.recreateFile(FileUtils.pkgHeightFile);
                                FileUtils.writeBytesToFile(pkgHeight, FileUtils.pkgHeightFile);
                                rstHeight = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (rstHeight || times <= 0)
                            break;
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!rstHeight) {
                    return false;
                }

                try {
                    // Same retry scheme for the low frame (type 0); it is read only after the high
                    // frame succeeded.
                    for (int times = 5; ; times--) {
                        try {
                            byte[] pkgLow = ((CameraController) device).readFrameData(0);
                            if (pkgLow != null) {
                                FileUtils.recreateFile(FileUtils.pkgLowFile);
                                FileUtils.writeBytesToFile(pkgLow, FileUtils.pkgLowFile);
                                rstLow = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (rstLow || times <= 0)
                            break;
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!rstLow) {
                    return false;
                }
            }

            //读取相机配置参数
            boolean coefficientsLoaded = false;
            try {
                // Four tries in all (times 3, 2, 1, 0), 100 ms apart. loadCoefficients reports
                // failure by returning false, not by throwing.
                for (int times = 3; ; times--) {
                    coefficientsLoaded = loadCoefficients(device);
                    if (coefficientsLoaded || times <= 0)
                        break;
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!coefficientsLoaded) {
                return false;
            }


            // The table is needed only in calibration mode; otherwise datas_Calibration in the
            // config is left as it was.
            if (MyApp.instance.getConfig().isCalibrationMode) {
                //读取所有校准温度
                boolean calibrationLoaded = false;
                try {
                    // loadCalibrationBeans rethrows read errors, so here a thrown call is a failed
                    // try, with up to four tries.
                    for (int times = 3; ; times--) {
                        try {
                            MyApp.instance.getConfig().datas_Calibration = loadCalibrationBeans(device);
                            calibrationLoaded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (calibrationLoaded || times <= 0)
                            break;
                        Thread.sleep(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!calibrationLoaded) {
                    return false;
                }
            }
        } catch (

                Exception e)

        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns an empty string on any failure, which initDevice treats as having no version.
     */
    public final String readVersion() {
        try {
            //相机版本号

            byte[] bytes = ((CameraController) device).readVersionRegister();
            // Fields are taken from the int's bits: 0x02010305 gives "V1.3.5.b2". The unsigned
            // shift keeps the top field in 0..255: a top byte of 0x80 gives 128.
            int tmpInt = ByteUtils.bytesToInt(bytes);

            int patch = (tmpInt >> 0) & 0xFF;
            int minor = (tmpInt >> 8) & 0xFF;
            int major = (tmpInt >> 16) & 0xFF;
            int build = (tmpInt & 0xFF000000) >>> 24;

            String s = "V" + major
                    + "." + minor
                    + "." + patch
                    + ".b" + build;

            Log.d("getModelVersion", ">>>>>>>>getModelVersion>>>>>>>>>" + s);
            return s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Polls up to ten times, 500 ms apart, until the status reads exactly 1, so the wait lasts at
     * most about five seconds. A thrown read skips the sleep but still uses up one of the ten
     * tries.
     */
    public final boolean waitInitReady() {
        boolean canInit = false;
        for (int i = 0; i < 10; i++) {
            byte[] status = null;
            try {
                status = ((CameraController) device).getRunStatus();
                int b = ByteUtils.bytesToInt(status);
                Log.d("getInitStatus", ">>>>>>>>getInitStatus>>>>>>>>>" + ByteUtils.bytesToInt(status) + "_" + ByteUtils.toHex(status));
                if (b == 1) {
                    canInit = true;
                    break;
                }
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canInit;
    }

    /**
     * The outcome goes to the controller's listener, not to the methods of InitCallback. This
     * needs the device's callback field and that controller's listener to be set up for the
     * session beforehand.
     */
    @Override
    public void run() {
        try {
            initSuccess = initDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
        InitCallback initCallback = callback;
        if (initCallback != null) {
            boolean success = initSuccess;
            // The device's callback must be the SoftUpdateStarter of the session, or this cast
            // throws.
            SoftUpdateStarter handler = (SoftUpdateStarter) ((CameraController) device).callback;
            String message;
            if (success) {
                // Imaging starts only after a successful init. The frame loop is enabled before
                // the settings are applied.
                success = handler.controller.requestUploadStatus();
                if (success) {
                    MeasureController camera = handler.controller;
                    GuideCore stream = camera.guideCore;
                    // Without a GuideCore there is no frame loop to start, so the init is reported
                    // as failed even though the device steps succeeded.
                    if (stream != null) {
                        stream.running = true;
                        camera.applySettings();
                        message = "Success！";
                    } else {
                        success = false;
                        message = "startImg failed。请重新插拔USB！";
                    }
                } else {
                    message = "startImg failed。请重新插拔USB！";
                }
            } else {
                message = "初始化失败，请重新插拔USB！";
            }
            // The listener is cast to MainActivity.ActivityCallback, so any other Listener
            // implementation throws here.
            Listener listener = handler.controller.listener;
            if (listener != null) {
                ((MainActivity.ActivityCallback) listener).onInitResult(success, message);
            }
        }
    }

    /**
     * 读取相机 校正系数 <br/>
     *
     * @return true = 读取成功   <br/>     false = 读取失败  <br/>
     */
    public static boolean loadCoefficients(UsbLifecycle device) {
        try {
            List<Integer> valueList = new ArrayList<>();
            // Reads the eight registers 0x31 to 0x38 into a list first; the config is written only
            // after all eight reads succeed, so a failed read leaves the old coefficients in
            // place.
            int regAddress = 0x31;
            String info = "校准系数:";
            while (regAddress <= 0x38) {
                byte[] calInfo = ((CameraController) device).readRegisterCommon(5, regAddress, 1, null);
                int curVaue = ByteUtils.bytesToInt(calInfo);
                valueList.add(curVaue);
                info = info + "&" + curVaue;

                regAddress++;
            }
            //将数值取出
            MyApp.instance.getConfig().coefficient_1.coe_k = valueList.get(0) / 10000f;
            MyApp.instance.getConfig().coefficient_1.coe_b = valueList.get(1) / 10000f;

            MyApp.instance.getConfig().coefficient_2.coe_k = valueList.get(2) / 10000f;
            MyApp.instance.getConfig().coefficient_2.coe_b = valueList.get(3) / 10000f;

            MyApp.instance.getConfig().coefficient_3.coe_k = valueList.get(4) / 10000f;
            MyApp.instance.getConfig().coefficient_3.coe_b = valueList.get(5) / 10000f;

            MyApp.instance.getConfig().coefficient_4.coe_k = valueList.get(6) / 10000f;
            MyApp.instance.getConfig().coefficient_4.coe_b = valueList.get(7) / 10000f;

            Log.d("initCalibrationInfo", ">>>>>>>>initCalibrationInfo>>>>>>>>>" + info);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Twenty registers, 0x11..0x24, give ten beans with ids 0 to 9. Each bean pairs an even-offset
     * base with the next value as real, both scaled by 1/10000. A read error is thrown on to the
     * caller, which retries.
     */
    public static List<CalibrationBean> loadCalibrationBeans(UsbLifecycle device) {
        List<CalibrationBean> lsits = new ArrayList<>();
        try {
            List<Integer> valueList = new ArrayList<>();
            int regAddress = 0x11;
            String info = "校准温度:";
            while (regAddress <= 0x24) {
                byte[] calInfo = ((CameraController) device).readRegisterCommon(5, regAddress, 1, null);
                int curVaue = ByteUtils.bytesToInt(calInfo);
                valueList.add(curVaue);
                info = info + "&" + curVaue;

                regAddress++;
            }
            //将数值取出
            Log.d("initCalibrationDatas", ">>>>>>>>initCalibrationDatas>>>>>>>>>" + info);
            // Only even indexes start a bean, and i + 1 stays in range because the list holds an
            // even count of values. For example, indexes 4 and 5 make the bean with id 2.
            for (int i = 0; i < valueList.size(); i++) {
                if (i % 2 == 0) {
                    int value_base = valueList.get(i);
                    int value_real = valueList.get(i + 1);
                    CalibrationBean error_Data = new CalibrationBean();
                    error_Data.id = i / 2;
                    error_Data.name = error_Data.id + "";
                    error_Data.value_base = value_base / 10000f;
                    error_Data.value_real = value_real / 10000f;
                    lsits.add(error_Data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after logging so that the retry loop in initDevice sees the failure.
            throw e;
        }
        return lsits;
    }

    /**
     * Any imgType other than 1 picks the low frame file, so 0 and any unexpected value both read
     * pkgLowFile.
     */
    public static byte[] readCalibrationData(int imgType) {
        String fileName = "";
        if (imgType == 1) {
            fileName = FileUtils.pkgHeightFile;
        } else {
            fileName = FileUtils.pkgLowFile;
        }
        return FileUtils.readFileBytes(fileName);
    }

    /**
     * 保证 高温校准帧和低温校准帧 存在 且不能问空文件
     */
    public static boolean hasCalibrationImages() {
        try {
            byte[] calibrationHeight = DeviceInitTask.readCalibrationData(1);
            byte[] caliabrationLow = DeviceInitTask.readCalibrationData(0);

            // Both frames must be non-null and at least 100 bytes long; one short or missing file
            // makes the whole check false.
            return calibrationHeight != null && calibrationHeight.length >= 100
                    && caliabrationLow != null && caliabrationLow.length >= 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public interface InitCallback {
        void onInitSuccess();

        void onInitFailed(String msg);
    }
}
