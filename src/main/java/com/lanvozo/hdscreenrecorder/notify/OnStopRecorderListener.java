/*
 * Single callback notified when the recorder stops.
 */
package com.lanvozo.hdscreenrecorder.notify;

public interface OnStopRecorderListener {
    public void onStopRecorder();
}
