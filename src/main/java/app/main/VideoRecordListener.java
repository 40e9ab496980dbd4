package app.main;

import android.view.View;

import app.thermal.main.camera.ThermalView;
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
        if(!MainActivity.isCameraReady(activity)) {
            return;
        }
        // recording state 1 is video mode, anything else takes a still image
        boolean isVideoMode= activity.touchBoardView.recordingState==1;
        if(isVideoMode){
            String path=FileUtils.imageDir;
            FileUtil.createDir(path);
            // The millisecond timestamp gives each recording its own path.
            path+="/video_thermal_"+ System.currentTimeMillis();
            ThermalView thermalView=activity.thermalView;
            ThermalView.RecordCallback callback=activity.emptyCallback;
            if(!thermalView.isRecording()){
                thermalView.recordStartTime=System.currentTimeMillis();
                thermalView.recordPath=path;
                thermalView.recordCallback=callback;
                // A new recorder is built for every recording, sized to the view's current video
                // width and height.
                thermalView.recordManager=new MP4RecordMgr(thermalView.videoWidth,thermalView.videoHeight,null);
                RecordParams params=new RecordParams();
                params.setRecordPath(path);
                params.setRecordDuration(0);
                thermalView.recordManager.handleStartPusher(params);
                if(thermalView.recordCallback!=null){
                    // The callback must be a TimerCallbackHolder, or this cast throws.
                    TimerCallbackHolder holder=(TimerCallbackHolder) thermalView.recordCallback;
                    activity.findViewById(R.id.bottom).post(new RecordTimerRunnable(holder));
                }
            }else{
                thermalView.stopRecord();
            }
            // Playback state flips on every video-mode click, whether recording started or
            // stopped. Any value other than 0 becomes 0.
            if(activity.touchBoardView.playbackState==0)
                activity.touchBoardView.setPlaybackState(1);
            else
                activity.touchBoardView.setPlaybackState(0);
        }else{
            activity.captureImage();
        }
    }

    @Override
    public void onRepeatedClick(View v) {

    }
}
