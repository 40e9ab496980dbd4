package app.main;

import android.view.View;

import app.camera.overlay.CameraPreviewFragment;
import app.imaging.FileUtils;
import app.widget.movable.DebouncedClickListener;

import com.serenegiant.usb.common.FileUtil;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.encoder.biz.MP4RecordMgr;
import com.mitezo.uti120_mob.MainActivity;
import com.mitezo.uti120_mob.MainActivity.TimerCallbackHolder;
import com.mitezo.uti120_mob.R;

/**
 * Record-button handler. In video mode each click toggles MP4 recording on the thermal view.
 * Otherwise it captures a still image.
 */
public class VideoRecordListener extends DebouncedClickListener {
    public final MainActivity activity;

    public VideoRecordListener(MainActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onAcceptedClick(View v) {
        // Clicks are ignored until the camera is ready, so no recorder or capture starts without
        // frames.
        if(!MainActivity.isPreviewRunning(activity)) {
            return;
        }
        // capture mode 1 is video mode, anything else takes a still image
        boolean isVideoMode= activity.touchBoardView.captureMode==1;
        if(isVideoMode){
            String path=FileUtils.imageDir;
            FileUtil.createDir(path);
            // The millisecond timestamp gives each recording its own path.
            path+="/video_thermal_"+ System.currentTimeMillis();
            CameraPreviewFragment thermalView=activity.thermalView;
            CameraPreviewFragment.ActivityHolder callback=activity.timerCallback;
            if(!thermalView.isPusherRunning()){
                thermalView.recordStartTime=System.currentTimeMillis();
                thermalView.recordPath=path;
                thermalView.activityHolder=callback;
                // A new recorder is built for every recording, sized to the view's current video
                // width and height. It is handed to the view once started, so the frame thread
                // never feeds a recorder that is still starting.
                MP4RecordMgr recordMgr=new MP4RecordMgr(thermalView.previewWidth,thermalView.previewHeight,null);
                RecordParams params=new RecordParams();
                params.setRecordPath(path);
                params.setRecordDuration(0);
                recordMgr.handleStartPusher(params);
                thermalView.recordMgr=recordMgr;
                if(thermalView.activityHolder!=null){
                    // The callback must be a TimerCallbackHolder, or this cast throws.
                    TimerCallbackHolder holder=(TimerCallbackHolder) thermalView.activityHolder;
                    activity.findViewById(R.id.bottom).post(new ResetTimerTask(holder));
                }
            }else{
                thermalView.stopPusher();
            }
            // Recording state flips on every video-mode click, whether recording started or
            // stopped. Any value other than 0 becomes 0.
            if(activity.touchBoardView.recordingState==0)
                activity.touchBoardView.setRecordingState(1);
            else
                activity.touchBoardView.setRecordingState(0);
        }else{
            activity.captureImage();
        }
    }

    @Override
    public void onRepeatedClick(View v) {

    }
}
