/*
 * Runnable that processes one captured thermal frame. It hands the temperature matrix and the hot,
 * cold and centre readings to the fragment, then feeds the bitmap to the recorder and the views.
 * At most once per 700 ms while the host is not started, it also posts a readout update and queues
 * measurement items for counting. All the state it changes lives on the CameraPreviewFragment
 * passed in; the task's own fields are fixed at construction.
 */
package app.camera.overlay;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import app.main.UpdateElapsedTask;
import app.util.AppUtils;
import com.serenegiant.usb.common.ColorUtil;
import com.mitezo.uti120_mob.MainActivity.TimerCallbackHolder;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.BmpInfo;
import com.mitezo.uti120_mob.beans.DataObj;

public class FrameProcessTask implements Runnable {
    public final CameraPreviewFragment host;
    public final int frameWidth;
    public final int frameHeight;
    public final int coldX;
    public final int coldY;
    public final int centerX;
    public final int centerY;
    public final int hotX;
    public final int hotY;
    public final Bitmap frame;
    public final float hotTemp;
    public final float coldTemp;
    public final float centerTemp;
    public final short[] rawData;

    public FrameProcessTask(CameraPreviewFragment cameraHost, int frameWidth, short[] rawData, int frameHeight, float hotTemp, float coldTemp,
                            float centerTemp, int hotX, int hotY, int coldX, int coldY, int centerX, int centerY,
                            Bitmap frame) {
        this.host = cameraHost;
        // Width and height sit on either side of rawData; keep that order at call sites.
        this.frameWidth = frameWidth;
        this.rawData = rawData;
        this.frameHeight = frameHeight;
        this.hotTemp = hotTemp;
        this.coldTemp = coldTemp;
        this.centerTemp = centerTemp;
        this.hotX = hotX;
        this.hotY = hotY;
        this.coldX = coldX;
        this.coldY = coldY;
        this.centerX = centerX;
        this.centerY = centerY;
        this.frame = frame;
    }

    @Override
    public void run() {
        // Exceptions in this block are printed and swallowed, so a failure in conversion or
        // display still lets the throttled update below run.
        try {
            // ColorUtil.TwoArray_short turns the flat raw buffer and frameWidth into the int
            // matrix that setFrameData takes.
            int[][] tempData = ColorUtil.TwoArray_short(this.frameWidth, this.rawData);
            CameraPreviewFragment.setFrameData(
                    host,
                    tempData,
                    this.frameWidth,
                    this.frameHeight,
                    this.hotTemp,
                    this.coldTemp,
                    this.centerTemp,
                    this.hotX,
                    this.hotY,
                    this.coldX,
                    this.coldY,
                    this.centerX,
                    this.centerY);

            int nv12Width = frame.getWidth();
            int nv12Height = frame.getHeight();
            // Only while the pusher runs is the frame converted to NV12 for the record manager and
            // the elapsed-time view refreshed through a post.
            if (host.isPusherRunning()) {
                // MeasureSpec.getSize keeps only the size bits of its argument, so for a plain
                // bitmap width or height it returns the value unchanged.
                int viewWidth = View.MeasureSpec.getSize(frame.getWidth());
                int viewHeight = View.MeasureSpec.getSize(frame.getHeight());
                byte[] nv12Data = AppUtils.bitmapToNv12(viewWidth, viewHeight, frame);
                host.recordMgr.setNV12(nv12Data, nv12Width, nv12Height);
                
                if (host.activityHolder != null) {
                    long currentTime = System.currentTimeMillis();
                    // activityHolder must be a TimerCallbackHolder; otherwise the cast throws and
                    // the catch below ends this block.
                    TimerCallbackHolder holder = (TimerCallbackHolder) host.activityHolder;
                    holder.activity.findViewById(R.id.bottom).post(new UpdateElapsedTask(holder, currentTime));
                }
            }

            if (host.frameInfo != null) {
                BmpInfo bmpInfo = new BmpInfo();
                bmpInfo.width = frame.getWidth();
                bmpInfo.height = frame.getHeight();
                // One int per pixel in row-major order, with a stride equal to the width; for
                // example, a 4 by 3 frame fills 12 ints.
                bmpInfo.pixes_rgb = new int[bmpInfo.width * bmpInfo.height];
                frame.getPixels(bmpInfo.pixes_rgb, 0, bmpInfo.width, 0, 0, bmpInfo.width, bmpInfo.height);
                host.frameInfo.bmp_infrared_cur = bmpInfo;
            }

            if (host.backgroundView != null && frame != null) {
                host.backgroundView.showBitmap(frame);
            }

            if (host.pipView != null && frame != null) {
                host.pipView.showBitmap(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While host.started is false, a frame arriving under 700 ms after lastActionTime stops
        // here; for example, last at 1000 ms and now at 1500 ms gives 500, so the method returns.
        // When started is true, every frame passes and resets the timestamp.
        if (!host.started && System.currentTimeMillis() - host.lastActionTime < 700L) {
            return;
        }
        host.lastActionTime = System.currentTimeMillis();

        // Posting to the root layout runs the readout update on that view's thread.
        host.rootLayout.post(new HotUpdateTask(host, hotTemp, coldTemp, centerTemp));

        for (DataObj dataObj : host.infoPanel.items) {
            // Each item's fields go into a fresh DataObj, so the message carries its own object
            // rather than the live list entry.
            DataObj copy = new DataObj();
            copy.type = dataObj.type;
            copy.id = dataObj.id;
            copy.left = dataObj.left;
            copy.right = dataObj.right;
            copy.top = dataObj.top;
            copy.bottom = dataObj.bottom;
            copy.minTemp = dataObj.minTemp;
            copy.maxTemp = dataObj.maxTemp;
            copy.averageTemp = dataObj.averageTemp;
            copy.childList = dataObj.childList;
            copy.isCounting = dataObj.isCounting;
            copy.childList = dataObj.childList;
            if (dataObj.parentObj != null) {
                copy.parentObj = dataObj.parentObj;
            }

            // Items already counting are skipped; each other item is sent to countHandler after 10
            // ms, with countMessageId as the message's what.
            if (!copy.isCounting) {
                Message msg = new Message();
                msg.what = host.countMessageId;
                msg.obj = copy;
                host.countHandler.sendMessageDelayed(msg, 10L);
            }
        }
    }
}
