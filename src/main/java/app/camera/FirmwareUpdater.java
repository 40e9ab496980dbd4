/*
 * Compares a connected camera's firmware with the version bundled in the app's assets and sends
 * the bundled image when the device is older. run calls updateFirmware, which checks the
 * connection and polls the run status before calling needsUpdate. needsUpdate reads the device
 * version register and firmware/information.json, and it also fills versionInfo, whose name
 * selects the image file that updateFirmware then loads. Progress and outcome are left in the
 * public fields updateState and message for other code to read, since run returns nothing.
 */
package app.camera;

import android.content.Context;
import android.util.Log;

import camera.usb.control.CameraController;
import app.usb.util.ByteUtils;
import app.util.AppUtils;
import com.google.gson.Gson;
import com.mitezo.uti120_mob.beans.VersionInfo_Model;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FirmwareUpdater implements Runnable {
    public CameraController device;
    public Context context;
    /**
     * 0 means no update is needed, 1 means sending, 2 means sent and -1 means failure; message
     * holds the matching user text.
     */
    public int updateState = 0;
    public String message = "";
    /**
     * The last run status read by waitInitStatus; it stays -1 until a read succeeds and is shown
     * in the failure message.
     */
    public int initStatus = -1;
    /**
     * Set by needsUpdate from information.json; updateFirmware reads its name, so needsUpdate must
     * run first.
     */
    public VersionInfo_Model versionInfo;

    public FirmwareUpdater(Context context, CameraController device) {
        this.device = device;
        this.context = context;
    }

    /**
     * Returns false only for the connection or status failures or a thrown error. After a send it
     * returns true whether or not the send worked, so read the outcome from updateState.
     */
    public boolean updateFirmware() {

        try {
            boolean connected = device != null && device.checkConnection();
            if (!connected) {
                updateState = -1;
                message = "USB 未连接！";
                return false;
            }

            boolean canInit = waitInitStatus();
            if (!canInit) {
                updateState = -1;
                message = "硬件 未初始化！ initStatus:" + initStatus;
                return false;
            }

            boolean need = needsUpdate(context);
            if (!need) {
                updateState = 0;
                message = "无需更新！";
                return true;
            }
            updateState = 1;
            message = "更新中....";
            String fileName = "";
            fileName = "firmware/" + versionInfo.name;
            // The whole image is read into memory in 4 KB chunks and sent in one sendCommand call;
            // the stream is closed even when reading throws.
            InputStream inputStream = context.getAssets().open(fileName);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            try {
                while (-1 != (len = inputStream.read(buffer)))
                    bos.write(buffer, 0, len);
            } finally {
                inputStream.close();
            }
            byte[] data = bos.toByteArray();
            // The checksum is only logged, in hex; only the raw data is passed to sendCommand.
            Log.d("sentData", ">>>>>>>>>>>sendbytes_Crc_Total>>>>>before>>>>>>>:" + Integer.toHexString(AppUtils.checksum(data)) + "_");
            boolean result = device.sendCommand(data);
            updateState = result ? 2 : -1;
            message = result ? "更新完成。需重启模组。" : "更新失败。请重新插拔USB！";
            Log.d("sentData", "updateSoft result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
            updateState = -1;
            message = "更新失败。请重新插拔USB！";
            return false;
        }
        return true;
    }

    /**
     * Lines are joined without separators, so line breaks are lost. An error anywhere before the
     * end gives an empty string, never partial text.
     */
    public static String readAssetText(Context context, String path) {
        InputStream inputReader = null;
        String result = "";
        try {
            inputReader = context.getAssets().open(path);
            InputStreamReader inputStreamReader = new InputStreamReader(inputReader);
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            StringBuffer buffer = new StringBuffer();
            while ((line = bufReader.readLine()) != null) {
                buffer.append(line);
            }
            result = buffer.toString();
            Log.d("getAssetsContent", ">>>>>>>>>>>getAssetsContent>" + buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputReader != null)
                    inputReader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the same bit layout as DeviceInitTask.readVersion but without the V and b markers,
     * giving plain dot-separated numbers that needsUpdate can split. Returns an empty string if
     * the read throws.
     */
    public final String readModelVersion() {

        String s = "";
        try {
            byte[] bytes = device.readVersionRegister();
            int tmpInt = ByteUtils.bytesToInt(bytes);

            int patch = (tmpInt >> 0) & 0xFF;
            int minor = (tmpInt >> 8) & 0xFF;
            int major = (tmpInt >> 16) & 0xFF;
            int build = (tmpInt & 0xFF000000) >>> 24;

            s = major
                    + "." + minor
                    + "." + patch
                    + "." + build;

            Log.d("getModelVersion", ">>>>>>>>getModelVersion>>>>>>>>>" + s);
            // When the four fields add up to at most 1, for example a register reading 0 or 1, the
            // first field becomes 10000. needsUpdate then finds the device newer than any bundled
            // version whose first field is below 10000.
            if (patch + minor + major + build <= 1) {
                s = "10000.1000.1000.100";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 检测是否需要更新
     *
     * @param context
     * @return true = 需要更新<br/>          false = 不需要更新
     */
    public final boolean needsUpdate(Context context) {
        boolean flag = false;

        try {
            String version_Model = readModelVersion();

            String json = FirmwareUpdater.readAssetText(context, "firmware/" + "information.json");
            Gson gson = new Gson();
            versionInfo = gson.fromJson(json, VersionInfo_Model.class);

            String version_Soft = versionInfo.sw_version;

            String[] hw_versions = version_Model.split("\\.");
            String[] so_versions = version_Soft.split("\\.");

            if (Integer.valueOf(hw_versions[0]) < Integer.valueOf(so_versions[0])) {
                Log.d("needUpdata_Model", ">>>>>>>>check Updata_Model 0>>>>>>>>>" + Integer.valueOf(hw_versions[0]) + "?=" + Integer.valueOf(so_versions[0]));
                flag = true;
            } else if (Integer.valueOf(hw_versions[0]) > Integer.valueOf(so_versions[0])) {
                return false;
            } else if (Integer.valueOf(hw_versions[1]) < Integer.valueOf(so_versions[1])) {
                Log.d("needUpdata_Model", ">>>>>>>>check Updata_Model 1>>>>>>>>>" + Integer.valueOf(hw_versions[1]) + "?=" + Integer.valueOf(so_versions[1]));
                flag = true;
            } else if (Integer.valueOf(hw_versions[1]) > Integer.valueOf(so_versions[1])) {
                return false;
            } else if (Integer.valueOf(hw_versions[2]) < Integer.valueOf(so_versions[2])) {
                Log.d("needUpdata_Model", ">>>>>>>>check Updata_Model 2>>>>>>>>>" + Integer.valueOf(hw_versions[2]) + "?=" + Integer.valueOf(so_versions[2]));
                flag = true;
            } else if (Integer.valueOf(hw_versions[2]) > Integer.valueOf(so_versions[2])) {
                return false;
            }
            else if ((hw_versions.length == 4 && so_versions.length == 4) && Integer.valueOf(hw_versions[3]) < Integer.valueOf(so_versions[3])) {
                Log.d("needUpdata_Model", ">>>>>>>>check Updata_Model 3>>>>>>>>>" + Integer.valueOf(hw_versions[3]) + "?=" + Integer.valueOf(so_versions[3]));
                flag = true;
            } else {
                version_Soft.trim().equals(version_Model.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public final boolean waitInitStatus() {
        boolean canInit = false;

        // Five polls, 500 ms apart, so it gives up after about two and a half seconds.
        for (int i = 0; i < 5; i++) {
            byte[] status = null;
            try {
                status = device.getRunStatus();
                initStatus = ByteUtils.bytesToInt(status);
                Log.d("getInitStatus", ">>>>>>>>getInitStatus>>>>>>>>>" + ByteUtils.bytesToInt(status) + "_" + ByteUtils.toHex(status));
                if (initStatus == 1) {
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

    @Override
    public void run() {
        updateFirmware();
    }
}
