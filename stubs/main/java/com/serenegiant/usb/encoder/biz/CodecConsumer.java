package com.serenegiant.usb.encoder.biz;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Part of the stand-ins for the USB-camera library's encode consumers (the library is not served):
 * the encoder thread's common work. Feeds input to the MediaCodec, hands each encoded sample to the
 * listener and to the muxer set with setTmpuMuxer (adding the track on the first sample).
 */
abstract class CodecConsumer extends Thread {
    private static final String TAG = "CodecConsumer";
    private final boolean video;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private volatile Mp4MediaMuxer muxer;
    private Mp4MediaMuxer trackMuxer;
    private MediaFormat outputFormat;
    volatile boolean exit;
    MediaCodec codec;

    CodecConsumer(boolean video) {
        this.video = video;
    }

    public void exit() {
        exit = true;
    }

    public void setTmpuMuxer(Mp4MediaMuxer muxer) {
        this.muxer = muxer;
    }

    abstract void onEncoded(byte[] data, long timeUs);

    void encode(byte[] data, int length, long timeUs) {
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) {
            return;
        }
        ByteBuffer in = codec.getInputBuffer(index);
        in.clear();
        in.put(data, 0, length);
        codec.queueInputBuffer(index, 0, length, timeUs, 0);
    }

    void drain() {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormat = codec.getOutputFormat();
            }
            if (index < 0) {
                continue;
            }
            ByteBuffer out = codec.getOutputBuffer(index);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                byte[] bytes = new byte[info.size];
                ByteBuffer copy = out.duplicate();
                copy.position(info.offset);
                copy.get(bytes);
                onEncoded(bytes, info.presentationTimeUs);
                Mp4MediaMuxer m = muxer;
                if (m != null) {
                    if (m != trackMuxer) {
                        m.addTrack(outputFormat != null ? outputFormat : codec.getOutputFormat(), video);
                        trackMuxer = m;
                    }
                    m.pumpStream(out, info, video);
                }
            }
            codec.releaseOutputBuffer(index, false);
        }
    }

    void finish() {
        if (codec == null) {
            return;
        }
        try {
            codec.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop", e);
        }
        codec.release();
        codec = null;
    }
}
