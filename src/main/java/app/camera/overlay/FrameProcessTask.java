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

/**
 * Processes one camera frame: updates the temperature data, feeds the recorder, refreshes the
 * views and queues counting of the data objects.
 */
public class FrameProcessTask implements Runnable {
    public final CameraPreviewFragment host;
    public final int rows;
    public final int columns;
    public final int width;
    public final int height;
    public final int left;
    public final int top;
    public final int minLevel;
    public final int maxLevel;
    public final Bitmap frame;
    public final float centerX;
    public final float centerY;
    public final float zoom;
    public final short[] rawData;

    public FrameProcessTask(CameraPreviewFragment cameraHost, int w, short[] rawData2, int h, float centerX2, float centerY2,
                            float zoom2, int minLevel2, int maxLevel2, int width2, int height2, int left2, int top2,
                            Bitmap frame2) {
        this.host = cameraHost;
        // The w parameter is stored as rows and h as columns; keep that order at call sites.
        this.rows = w;
        this.rawData = rawData2;
        this.columns = h;
        this.centerX = centerX2;
        this.centerY = centerY2;
        this.zoom = zoom2;
        this.minLevel = minLevel2;
        this.maxLevel = maxLevel2;
        this.width = width2;
        this.height = height2;
        this.left = left2;
        this.top = top2;
        this.frame = frame2;
    }

    @Override
    public void run() {
        try {
            // Converts the flat raw buffer into a 2D array by rows.
            int[][] tempData = ColorUtil.TwoArray_short(this.rows, this.rawData);
            CameraPreviewFragment.setFrameData(
                    host,
                    tempData,
                    this.rows,
                    this.columns,
                    this.centerX,
                    this.centerY,
                    this.zoom,
                    this.minLevel,
                    this.maxLevel,
                    this.width,
                    this.height,
                    this.left,
                    this.top);

            // The recorder is given the frame's own size together with the NV12 bytes.
            int nv12Width = frame.getWidth();
            int nv12Height = frame.getHeight();
            if (host.isPusherRunning()) {
                int viewWidth = View.MeasureSpec.getSize(frame.getWidth());
                int viewHeight = View.MeasureSpec.getSize(frame.getHeight());
                byte[] nv12Data = AppUtils.bitmapToNv12(viewWidth, viewHeight, frame);
                host.recordMgr.setNV12(nv12Data, nv12Width, nv12Height);
                
                if (host.activityHolder != null) {
                    long currentTime = System.currentTimeMillis();
                    TimerCallbackHolder holder = (TimerCallbackHolder) host.activityHolder;
                    holder.activity.findViewById(R.id.bottom).post(new UpdateElapsedTask(holder, currentTime));
                }
            }

            if (host.frameInfo != null) {
                BmpInfo bmpInfo = new BmpInfo();
                bmpInfo.width = frame.getWidth();
                bmpInfo.height = frame.getHeight();
                // Holds one int per pixel; a 160x120 frame, for example, needs 19200 entries.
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

        // Before start, this part runs at most once per 700 ms; once started, it runs on every
        // frame.
        if (!host.started && System.currentTimeMillis() - host.lastActionTime < 700L) {
            return;
        }
        host.lastActionTime = System.currentTimeMillis();

        // The update is posted to the root layout, so it runs on the UI thread.
        host.rootLayout.post(new HotUpdateTask(host, centerX, centerY, zoom));

        for (DataObj dataObj : host.infoPanel.items) {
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
            // childList and parentObj are copied as references and stay shared with the original.
            copy.childList = dataObj.childList;
            copy.isCounting = dataObj.isCounting;
            copy.childList = dataObj.childList;
            if (dataObj.parentObj != null) {
                copy.parentObj = dataObj.parentObj;
            }

            // Objects already counting are skipped, so no second count is queued for them.
            if (!copy.isCounting) {
                Message msg = new Message();
                msg.what = host.countMessageId;
                msg.obj = copy;
                // Each count is posted with a 10 ms delay on countHandler.
                host.countHandler.sendMessageDelayed(msg, 10L);
            }
        }
    }
}
