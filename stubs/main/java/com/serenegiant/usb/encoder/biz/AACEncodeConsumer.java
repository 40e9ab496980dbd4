package com.serenegiant.usb.encoder.biz;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Stands in for the USB-camera library's AAC encode consumer (the library is not served): a thread
 * that records the microphone (16 kHz mono PCM through AudioRecord), encodes it with the
 * "audio/mp4a-latm" MediaCodec, time-stamped by the sample count, and passes the samples to its
 * listener and muxer. The sample clock never runs ahead of the wall clock.
 */
public class AACEncodeConsumer extends CodecConsumer {
    private static final String TAG = "AACEncodeConsumer";
    private static final String MIME = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int CHUNK = 2048;
    private volatile OnAACEncodeResultListener listener;

    public interface OnAACEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp);
    }

    public AACEncodeConsumer() {
        super(false);
    }

    public void setOnAACEncodeResultListener(OnAACEncodeResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AudioRecord record = null;
        try {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK) * 2);
            codec = MediaCodec.createEncoderByType(MIME);
            MediaFormat format = MediaFormat.createAudioFormat(MIME, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, CHUNK);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record.startRecording();
            long start = System.nanoTime();
            long total = 0;
            byte[] pcm = new byte[CHUNK];
            while (!exit) {
                int n = record.read(pcm, 0, CHUNK);
                if (n > 0) {
                    encode(pcm, n, total * 1000000L / BYTES_PER_SECOND);
                    total += n;
                    drain();
                }
                long aheadNanos = n > 0 ? total * 1000000000L / BYTES_PER_SECOND - (System.nanoTime() - start)
                        : 10000000L;
                if (aheadNanos > 0) {
                    Thread.sleep(aheadNanos / 1000000L);
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "stopped");
        } catch (Exception e) {
            Log.e(TAG, "audio encoding failed", e);
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (Exception e) {
                    Log.e(TAG, "stop", e);
                }
                record.release();
            }
            finish();
        }
    }

    @Override
    void onEncoded(byte[] data, long timeUs) {
        OnAACEncodeResultListener l = listener;
        if (l != null) {
            l.onEncodeResult(data, 0, data.length, timeUs);
        }
    }
}
