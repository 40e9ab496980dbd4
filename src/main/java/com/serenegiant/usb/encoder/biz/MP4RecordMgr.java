/*
 * Records MP4 video with optional audio. handleStartPusher creates a muxer from the record
 * parameters and starts an H.264 encoder thread, plus an AAC encoder thread unless voice is off,
 * both feeding the muxer. Frames arrive through setNV12 or setRawYuv, and a change of frame size
 * stops the recording and restarts it with the stored parameters. handleStopPusher stops and joins
 * both threads before releasing the muxer, then notifies the callbacks and reports the path.
 * Encoded output also goes to the listener, tagged 1 for video and 0 for audio.
 */
package com.serenegiant.usb.encoder.biz;

import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * mp4格式录制功能
 */

public class MP4RecordMgr {
    public int width, height;
    public Mp4MediaMuxer mMuxer;
    public H264EncodeConsumer mH264Consumer;
    public AACEncodeConsumer mAacConsumer;
    /**
     * Copy-on-write, so removing a callback inside the notify loops does not disturb the
     * iteration.
     */
    public final Set<AbstractUVCCameraHandler.CameraCallback> mCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Shared by all instances: one worker thread and a queue of 20. With the default policy, any
     * further task is rejected with RejectedExecutionException.
     */
    public static ThreadPoolExecutor singleThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(20));
    /**
     * Each instance reports its encoded data and record result to its own listener.
     */
    public AbstractUVCCameraHandler.OnEncodeResultListener mListener;
    public String videoPath;
    public RecordParams mRecordParams;

    public MP4RecordMgr(int width, int height, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
        this.width = width;
        this.height = height;
        mListener = listener;
    }

    /**
     * A callback that throws is removed and gets no further notifications.
     */
    private void callOnStartRecording() {
        for (final AbstractUVCCameraHandler.CameraCallback callback : mCallbacks) {
            try {
                callback.onStartRecording();
            } catch (final Exception e) {
                mCallbacks.remove(callback);
            }
        }
    }

    private void callOnStopRecording() {
        for (final AbstractUVCCameraHandler.CameraCallback callback : mCallbacks) {
            try {
                callback.onStopRecording();
            } catch (final Exception e) {
                mCallbacks.remove(callback);
            }
        }
    }

    private void startAudioRecord(){
        mAacConsumer = new AACEncodeConsumer();
        mAacConsumer.setOnAACEncodeResultListener(new AACEncodeConsumer.OnAACEncodeResultListener() {
            @Override
            public void onEncodeResult(byte[] data, int offset, int length, long timestamp) {
                if (mListener!= null) {
                    mListener.onEncodeResult(data, offset, length, timestamp, 0);
                }
            }
        });
        // The muxer is attached only if handleStartPusher created one.
        mAacConsumer.start();
        if (mMuxer != null) {
            if (mAacConsumer != null) {
                mAacConsumer.setTmpuMuxer(mMuxer);
            }
        }
    }

    private void startVideoRecord(){
        mH264Consumer = new H264EncodeConsumer(this.width,this.height);
        mH264Consumer.setOnH264EncodeResultListener(new H264EncodeConsumer.OnH264EncodeResultListener() {
            @Override
            public void onEncodeResult(byte[] data, int offset, int length, long timestamp) {
                if (mListener!= null) {
                    mListener.onEncodeResult(data, offset, length, timestamp, 1);
                }
            }
        });
        mH264Consumer.start();
        if (mMuxer != null) {
            if (mH264Consumer != null)
                mH264Consumer.setTmpuMuxer(mMuxer);
        }
    }

    private void stopAudioRecord(){
        if (mAacConsumer != null) {
            mAacConsumer.exit();
            mAacConsumer.setTmpuMuxer(null);
            try {
                Thread consumer = mAacConsumer;
                // The field is cleared before the join. The thread is then interrupted and waited
                // for, so handleStopPusher releases the muxer only after the encoder has ended,
                // unless the join itself is interrupted.
                mAacConsumer = null;
                if (consumer != null) {
                    consumer.interrupt();
                    consumer.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopVideoRecord(){
        if (mH264Consumer != null) {
            mH264Consumer.exit();
            mH264Consumer.setTmpuMuxer(null);
            try {
                Thread consumer = mH264Consumer;
                mH264Consumer = null;
                if (consumer != null) {
                    consumer.interrupt();
                    consumer.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void handleStartPusher(RecordParams params) {
        // A running video encoder means a recording is already active, so a second start is
        // ignored.
        if(mH264Consumer !=null){
            return;
        }
        if(params!=null){
            mRecordParams = params;
            videoPath = params.getRecordPath();
            // Duration is given in minutes and passed on in milliseconds; for example, 5 becomes
            // 300000. With null params no muxer is made here, and only video is started.
            mMuxer = new Mp4MediaMuxer(params.getRecordPath(), params.getRecordDuration()*60*1000,params.isVoiceClose());
        }
        startVideoRecord();
        if(params!=null && (!params.isVoiceClose())){
            startAudioRecord();
        }
        callOnStartRecording();
    }

    /**
     * The consumers are stopped and detached before the muxer is released and cleared, so no
     * sample is written to a released muxer. The listener gets the stored path with ".mp4" appended.
     */
    public void handleStopPusher() {
        stopAudioRecord();
        stopVideoRecord();
        if (mMuxer != null) {
            mMuxer.release();
            mMuxer = null;
        }
        callOnStopRecording();
        if(mListener!=null){
            mListener.onRecordResult(videoPath+".mp4");
        }

    }

    public void setNV12(byte[] nv12,int width, int height){
        // A size change ends the current file, which reports onRecordResult, and restarts with
        // mRecordParams and therefore with the same record path.
        if(this.width!=width || this.height!=height){
            handleStopPusher();
            this.width=width;
            this.height=height;
            handleStartPusher(mRecordParams);
        }
        if(mH264Consumer!=null){
            mH264Consumer.feedMediaCodecData(nv12);
        }
    }

    public void setRawYuv(byte[] nv21,int width, int height){
        // Follows the same restart rule as setNV12; the raw frame and its size go to the encoder.
        if(this.width!=width || this.height!=height){
            handleStopPusher();
            this.width=width;
            this.height=height;
            handleStartPusher(mRecordParams);
        }
        if(mH264Consumer!=null){
            mH264Consumer.setRawYuv(nv21,width, height);
        }
    }

}
