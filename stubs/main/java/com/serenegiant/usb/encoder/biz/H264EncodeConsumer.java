package com.serenegiant.usb.encoder.biz;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the USB-camera library's H.264 encode consumer (the library is not served): a
 * thread that encodes the NV12 frames fed to it with the "video/avc" MediaCodec, time-stamped as
 * they arrive, and passes the samples to its listener and muxer. Frames that come while it is a
 * second behind are dropped.
 */
public class H264EncodeConsumer extends CodecConsumer {
    private static final String TAG = "H264EncodeConsumer";
    private static final String MIME = "video/avc";
    private static final int FRAME_RATE = 15;
    private final int width;
    private final int height;
    private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>(FRAME_RATE);
    private volatile OnH264EncodeResultListener listener;

    public interface OnH264EncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp);
    }

    public H264EncodeConsumer(int width, int height) {
        super(true);
        this.width = width;
        this.height = height;
    }

    public void setOnH264EncodeResultListener(OnH264EncodeResultListener listener) {
        this.listener = listener;
    }

    /**
     * One frame in NV12 (Y plane, then interleaved U and V).
     */
    public void feedMediaCodecData(byte[] nv12) {
        if (!exit) {
            frames.offer(nv12);
        }
    }

    /**
     * One frame in NV21 (V before U): the chroma pairs are swapped to NV12.
     */
    public void setRawYuv(byte[] nv21, int width, int height) {
        byte[] nv12 = nv21.clone();
        for (int i = width * height; i + 1 < nv12.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        feedMediaCodecData(nv12);
    }

    @Override
    public void run() {
        try {
            codec = MediaCodec.createEncoderByType(MIME);
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            long start = System.nanoTime();
            while (!exit) {
                byte[] frame;
                try {
                    frame = frames.poll(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                if (frame != null) {
                    encode(frame, frame.length, (System.nanoTime() - start) / 1000);
                }
                drain();
            }
        } catch (Exception e) {
            Log.e(TAG, "video encoding failed", e);
        } finally {
            finish();
        }
    }

    @Override
    void onEncoded(byte[] data, long timeUs) {
        OnH264EncodeResultListener l = listener;
        if (l != null) {
            l.onEncodeResult(data, 0, data.length, timeUs);
        }
    }
}
