/*
 * Reads raw frames and header readings from a camera controller and drives its shutter and NUC.
 * connect runs the NUC and stamps the connect time, while start and stop close and open the
 * shutter. readFrame fetches one 25600-byte frame, rejects wrong sizes with a growing backoff, and
 * copies header fields into frameId, the four temperatures and status. isConnected and
 * isFrameStable both measure from the time connect stored, and isFrameStable also needs
 * consecutive frames with status 0.
 */
package app.camera;

import android.content.Context;
import android.util.Log;

import app.imaging.PaletteLoader;
import app.usb.util.ByteUtils;
import camera.usb.control.CameraController;

public class GuiderFrameReader {

    public CameraController camera;

    /**
     * Set by connect even when runNuc returns false; nothing here clears it.
     */
    public boolean connected = false;
    /**
     * Written only by connect, so readFrame does not refresh it.
     */
    public long lastFrameTime;
    public long frameId = 0;

    /**
     * Header value at offset 24 of the last accepted frame, or -1 if it could not be read.
     */
    public int status;
    /**
     * Counts consecutive accepted frames with status 0; any other status resets it.
     */
    public int stableFrameCount;
    /**
     * Counts consecutive rejected frames and is reset to 0 by the first accepted one.
     */
    public int failCount;
    public int retryLimit = 50;
    /**
     * Caps the success log in readFrame at 50 messages.
     */
    public int logCount = 0;

    public float startUpShutterTemp;
    public float realtimeShutterTemp;
    public float lensTemp;
    public float focalPlaneTemp;

    /**
     * Divisor for the temperature readings: a raw 2534 becomes 25.34.
     */
    public float scale=100f;

    /**
     * Palette index that copyPattern maps to PaletteLoader.palettes[0].
     */
    public int baseIndex;

    public GuiderFrameReader(Context context, CameraController camera) {
        this.camera = camera;
    }

    /**
     * connected and lastFrameTime are set only when runNuc returns without throwing; its boolean
     * result is passed back unchanged.
     */
    public boolean connect() {
        try {
            boolean result = camera.runNuc();
            lastFrameTime = System.currentTimeMillis();
            connected = true;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only within 3000 ms of the last connect, since readFrame does not update lastFrameTime.
     */
    public boolean isConnected() {
        return connected && System.currentTimeMillis() - lastFrameTime <= 3000;
    }

    public void reset() {

    }

    public boolean start() {
        try {
            camera.closeShutter();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public boolean stop() {
        try {
            camera.openShutter();
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void release() {

    }

    /**
     * Returns null when DeviceInitTask.readCalibrationData throws.
     */
    public byte[] getPackage(int pkgType) {
        try {
            return DeviceInitTask.readCalibrationData(pkgType);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getGuiderPackage", ">>>>>>>>>>>>>>getGuiderPackage Failed!! pkgType" + pkgType);
            return null;
        }
    }



    // =========================
    // readFrame（帧无效时返回 null）
    // =========================
    public byte[] readFrame() {
        // Returns the frame array itself, with its header fields copied into this reader's fields.
        // Returns null for rejected frames, an interrupted backoff or any other exception.
        try {
            long start = System.currentTimeMillis();
            byte[] frame = camera.getOneFrameData();
            int len = frame != null ? frame.length : 0;

            // 25600 bytes is 128*100*2; any other length, or null, counts as a failure.
            if (frame == null || frame.length != 128 * 100 * 2) {
                Log.d("getOneFrameData_X16", ">>>>>>>>>>>getOneFrameData_X16 return Null！ >>>>>>>>>>" + failCount + "_" + len);
                failCount++;
                // Backoff example: failures 1 to 5 return at once, failures 6 to 50 wait 100 ms,
                // and from 51 on each waits 100 ms plus 1000 ms.
                if (failCount > 5) Thread.sleep(100);
                if (failCount > retryLimit) Thread.sleep(1000);
                return null;
            }

            failCount = 0;
            int fid;

            // frame_id
            try {
                // Each header field has its own check and catch, so one failed read gives -1 for
                // that field only.
                if (FrameUtil.isFrameSizeValid(frame)) {
                    byte[] part = new byte[2];
                    System.arraycopy(frame, 2, part, 0, part.length);
                    fid = FrameUtil.bytesToUint16(part);
                } else {
                    fid = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fid = -1;
            }
            frameId = fid;

            // 偏移0处的字段只读取，不使用
            try {
                if (FrameUtil.isFrameSizeValid(frame)) {
                    byte[] part = new byte[2];
                    System.arraycopy(frame, 0, part, 0, part.length);
                    FrameUtil.bytesToUint16(part);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 4 个读数（偏移 16、18、20、22）
            int startUpShutterRaw,realtimeShutterRaw,lensRaw,focalPlaneRaw,stat;
            try {
                if (FrameUtil.isFrameSizeValid(frame)) {
                    byte[] part = new byte[2];
                    System.arraycopy(frame, 16, part, 0, part.length);
                    startUpShutterRaw = FrameUtil.bytesToUint16(part);
                } else {
                    startUpShutterRaw = -1;
                }
            } catch (Exception e) { e.printStackTrace(); startUpShutterRaw = -1; }
            // An unreadable field gives -1 / scale, e.g. -0.01 with the default scale of 100.
            this.startUpShutterTemp = startUpShutterRaw / scale;
            try {
                if (FrameUtil.isFrameSizeValid(frame)) {
                    byte[] part = new byte[2];
                    System.arraycopy(frame, 18, part, 0, part.length);
                    realtimeShutterRaw = FrameUtil.bytesToUint16(part);
                } else {
                    realtimeShutterRaw = -1;
                }
            } catch (Exception e) { e.printStackTrace(); realtimeShutterRaw = -1; }
            this.realtimeShutterTemp = realtimeShutterRaw / scale;
            try {
                if (FrameUtil.isFrameSizeValid(frame)) {
                    byte[] part = new byte[2];
                    System.arraycopy(frame, 20, part, 0, part.length);
                    lensRaw = FrameUtil.bytesToUint16(part);
                } else {
                    lensRaw = -1;
                }
            } catch (Exception e) { e.printStackTrace(); lensRaw = -1; }
            this.lensTemp = lensRaw / scale;
            try {
                if (FrameUtil.isFrameSizeValid(frame)) {
                    byte[] part = new byte[2];
                    System.arraycopy(frame, 22, part, 0, part.length);
                    focalPlaneRaw = FrameUtil.bytesToUint16(part);
                } else {
                    focalPlaneRaw = -1;
                }
            } catch (Exception e) { e.printStackTrace(); focalPlaneRaw = -1; }
            this.focalPlaneTemp = focalPlaneRaw / scale;
            // 状态
            stat = -1;
            try {
                if (FrameUtil.isFrameSizeValid(frame)) {
                    byte[] part = new byte[2];
                    System.arraycopy(frame, 24, part, 0, part.length);
                    stat = FrameUtil.bytesToUint16(part);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.status = stat;

            // 偏移26处的字段只读取，不使用
            try {
                if (FrameUtil.isFrameSizeValid(frame)) {
                    byte[] part = new byte[2];
                    System.arraycopy(frame, 26, part, 0, part.length);
                    FrameUtil.bytesToUint16(part);
                }
            } catch (Exception e) { e.printStackTrace(); }


            // Only status 0 counts toward stability; a -1 from a failed read resets the count like
            // any other value.
            if (this.status == 0) {
                stableFrameCount++;
            } else {
                stableFrameCount = 0;
            }
            // Only the first 50 accepted frames are logged.
            if (logCount < 50) {
                Log.d("getOneFrameData_X16", ">>>>>>>>>>>getOneFrameData_X16 " +
                        "返回正确帧数据>>>count：" + logCount + "_frame_Id：" + frameId + "_frame.length：" + len);
                logCount++;
            }
            return  (frame);

        } catch (InterruptedException e) {
            // The backoff sleep was interrupted: keep the status for the polling thread.
            Thread.currentThread().interrupt();
            // The caller sees null, as for a rejected frame.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns -1 when reading the shutter status throws.
     */
    public int getDeviceStatus(){
         try {
             byte[] d = camera.getShutterStatus();
             return ByteUtils.bytesToInt(d);
         }catch (Exception e){
             e.printStackTrace();
         }
        return -1;
    }

    public boolean isFrameStable() {
        // 连接超过 3 秒且连续稳定帧数大于 1
        boolean connectedLongEnough = connected &&
                (System.currentTimeMillis() - lastFrameTime > 3000);
        // isConnected needs at most 3000 ms since connect and this needs more than 3000 ms, so the
        // two are never true at the same moment.
        return connectedLongEnough && stableFrameCount > 1;
    }

    // =========================
    // 伪彩复制逻辑
    // =========================
    public boolean copyPattern(int index, int[] dest) {
        try {
            // Example: with baseIndex 10, index 13 copies palettes[3], while index 9 or 17 falls
            // back to palettes[0].
            int diff = index - baseIndex;
            int[] src;

            if (diff >= 0 && diff < 7) {
                src = PaletteLoader.palettes[diff];
            } else {
                src = PaletteLoader.palettes[0];
            }

            // Copies only when dest matches the palette length exactly; otherwise dest is left
            // untouched and false is returned.
            if (dest == null || src == null || dest.length != src.length) {
                return false;
            }

            System.arraycopy(src, 0, dest, 0, dest.length);
            return true;

        } catch (Exception e) {
            // Any exception, such as fewer than seven palettes being loaded, ends in false.
            e.printStackTrace();
            return false;
        }
    }
}
