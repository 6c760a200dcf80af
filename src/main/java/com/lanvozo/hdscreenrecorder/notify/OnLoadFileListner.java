/*
 * Listener for the start of a file load and its outcome.
 */
package com.lanvozo.hdscreenrecorder.notify;

public interface OnLoadFileListner {
    public void onStart();
    public void onSuccess(boolean isSuccess);
    public void onFailed();
}
