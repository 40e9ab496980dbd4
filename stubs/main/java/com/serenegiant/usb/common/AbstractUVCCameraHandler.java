package com.serenegiant.usb.common;

/**
 * Stands in for the USB-camera library's camera handler (the library is not served): only the two
 * callback types that the recorder (MP4RecordMgr) uses.
 */
public abstract class AbstractUVCCameraHandler {

    public interface CameraCallback {
        void onStartRecording();

        void onStopRecording();
    }

    public interface OnEncodeResultListener {
        /**
         * One encoded sample; type 1 video, 0 audio.
         */
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }
}
