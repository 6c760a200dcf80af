/*
 * Implements the binder side of a screen capture session in-process, so a test can hand it to code
 * that expects the consent result from the capture prompt. The callback given to start or
 * registerCallback is kept, the last one winning, and stop reports onStop to it; stop therefore
 * needs one of those calls first.
 */
package com.lanvozo.hdscreenrecorder;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stands in for the screen capture session that the host hands over with the user's consent.
 * stop() ends it the way the system does: its callback is told.
 */
class StandInProjection extends IMediaProjection.Stub {
    private IMediaProjectionCallback mCallback;

    /**
     * The consent result that carries this session.
     */
    Intent consent() {
        Bundle extras = new Bundle();
        // The binder goes in under the platform's projection key, where the session is looked up
        // from the consent intent.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, this);
        return new Intent().putExtras(extras);
    }

    @Override
    public void start(IMediaProjectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void stop() throws RemoteException {
        mCallback.onStop();
    }

    @Override
    public boolean canProjectAudio() {
        // Video only: no audio and no secure content.
        return false;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        // Flags pass through unchanged.
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        mCallback = callback;
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
    }

    @Override
    public android.app.ActivityOptions.LaunchCookie getLaunchCookie() {
        return null;
    }

    @Override
    public int getTaskId() {
        return -1;
    }

    @Override
    public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) {
    }

    @Override
    public void setTaskId(int taskId) {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
