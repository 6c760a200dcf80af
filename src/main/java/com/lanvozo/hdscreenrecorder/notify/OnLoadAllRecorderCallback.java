/*
 * Callback that reports a list of loaded recordings, or an integer error code on failure.
 */
package com.lanvozo.hdscreenrecorder.notify;

import com.lanvozo.hdscreenrecorder.model.ScreenRecord;

import java.util.ArrayList;

public interface OnLoadAllRecorderCallback {
    void onLoadSucceed(ArrayList<ScreenRecord> arr);
    void onLoadFailed(int errno);
}
