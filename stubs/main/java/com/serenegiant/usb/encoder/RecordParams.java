package com.serenegiant.usb.encoder;

/**
 * Stands in for the USB-camera library's recording parameters (the library is not served): the
 * file path without extension, the duration limit in minutes (0 for none) and whether the
 * microphone stays off. Only the members the app uses.
 */
public class RecordParams {
    private String recordPath;
    private int recordDuration;
    private boolean voiceClose;

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public int getRecordDuration() {
        return recordDuration;
    }

    /**
     * Always false in this stub, which has no setVoiceClose as the library's class does.
     */
    public boolean isVoiceClose() {
        return voiceClose;
    }
}
