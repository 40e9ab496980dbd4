/*
 * Tracks are added and samples written under one lock, so addTrack must have seen every expected
 * track before pumpStream writes anything, and release calls stop only on a muxer that was
 * started.
 */
package com.serenegiant.usb.encoder.biz;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stands in for the USB-camera library's MP4 muxer (the library is not served): writes the encoded
 * video (and audio, unless the voice is off) samples of the encode consumers into path + ".mp4"
 * through MediaMuxer. The muxer starts once every expected track is added; samples before that, and
 * past the duration limit (ms, 0 for none), are dropped.
 */
public class Mp4MediaMuxer {
    private static final String TAG = "Mp4MediaMuxer";
    private final String path;
    private final long durationMs;
    private final boolean voiceClose;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;
    private long firstTimeUs = -1;

    public Mp4MediaMuxer(String path, long durationMs, boolean voiceClose) {
        this.path = path + ".mp4";
        this.durationMs = durationMs;
        this.voiceClose = voiceClose;
        try {
            muxer = new MediaMuxer(this.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "cannot create " + this.path, e);
        }
    }

    synchronized void addTrack(MediaFormat format, boolean video) {
        if (muxer == null || started || (video ? videoTrack : audioTrack) >= 0) {
            return;
        }
        if (video) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
        }
        if (videoTrack >= 0 && (voiceClose || audioTrack >= 0)) {
            muxer.start();
            started = true;
        }
    }

    synchronized void pumpStream(ByteBuffer data, MediaCodec.BufferInfo info, boolean video) {
        if (!started || muxer == null || info.size <= 0) {
            return;
        }
        if (firstTimeUs < 0) {
            firstTimeUs = info.presentationTimeUs;
        }
        if (durationMs > 0 && info.presentationTimeUs - firstTimeUs > durationMs * 1000) {
            return;
        }
        muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
    }

    public synchronized void release() {
        if (muxer == null) {
            return;
        }
        try {
            if (started) {
                muxer.stop();
            }
            muxer.release();
        } catch (Exception e) {
            Log.e(TAG, "release", e);
        }
        muxer = null;
        started = false;
    }
}
