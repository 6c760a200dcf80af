/*
 * Runs screen recording as a bound service. An activity binds through LocalBinder and calls
 * shareScreen to get capture consent, then forwards the consent result to onActivityResult, which
 * builds a MediaRecorder from the saved Settings, prepares it and mirrors the screen into its
 * input surface through a VirtualDisplay. startRecord starts encoding, takes a wake lock and moves
 * the service to the foreground with a stop action. Recording ends through stopRecord (from the
 * floating bubble) or the MediaProjection stop callback; both reset the touch indicator setting,
 * remove the bubble, release the wake lock and tear down the projection. A configuration-change
 * receiver adjusts the orientation hint, and a worker thread blinks the bubble icon through a
 * main-thread Handler.
 */
package com.lanvozo.hdscreenrecorder.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.Toast;

import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;
import com.txusballesteros.bubbles.OnInitializedCallback;
import com.lanvozo.hdscreenrecorder.R;
import com.lanvozo.hdscreenrecorder.activity.CountDownActivity;
import com.lanvozo.hdscreenrecorder.activity.MainActivity;
import com.lanvozo.hdscreenrecorder.model.ScreenRecord;
import com.lanvozo.hdscreenrecorder.model.Settings;
import com.lanvozo.hdscreenrecorder.notify.OnStopRecorderListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CallRecorderService extends Service {
    /**
     * Extra key and value put on the notification's stop action intent, so MainActivity can tell
     * it was opened to stop recording.
     */
    public static String ACTION = "action";
    public static String ACTION_STOP = "action_stop";

    private static final String TAG = "CallRecorderService";
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionCallback mMediaProjectionCallback;
    private MediaRecorder mMediaRecorder;
    private Activity mActivity;
    private String mDirPath;
    /**
     * Request code passed to startActivityForResult in shareScreen; onActivityResult ignores any
     * other code.
     */
    public static final int PERMISSION_CODE = 1;
    /**
     * Static, so these sizes are shared by every instance; initRecorder writes them and
     * createVirtualDisplay reads them, so initRecorder must run first.
     */
    private static int VIDEO_SIZE_WIDTH;
    private static int VIDEO_SIZE_HEIGHT;
    private int mScreenDensity;
    /**
     * Created in onCreate on the service's main thread, so runnables posted from ChangeIconThread
     * update the bubble image on that thread.
     */
    private Handler mHandler;
    private Settings mSetting;
    private static final String BCAST_CONFIGCHANGED = Intent.ACTION_CONFIGURATION_CHANGED;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Set true only in startRecord after the recorder starts; cleared by stopRecord and by the
     * projection stop callback.
     */
    private boolean isRecording = false;
    private OnStopRecorderListener mOnStopRecorderListener;
    Notification notification;
    private NotificationManager manger;

    /**
     * Raised by the configuration receiver when the device turns landscape; callers read it with
     * isRotation and clear it with resetIsRotation.
     */
    private boolean isRotation;
    /**
     * Remembers the caller's microphone choice from shareScreen so the deferred onActivityResult
     * path builds the recorder the same way.
     */
    private boolean mIsMicRecording = true;

    private BubblesManager bubblesManager;
    BubbleLayout chatHead;
    ImageView button;
    ChangeIconThread mThread;
    /**
     * Set false when the start notification is shown and true when it is cancelled.
     */
    private boolean isStopNotifycation = false;
    /**
     * Created in onCreate as a screen-dim lock; held only between a successful startRecord and the
     * next stop path.
     */
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Each call starts a new blinking thread and replaces the reference, so it is paired with
     * stopChangeIcon through createRecordButton and removeRecordButton.
     */
    private void startChangeIcon() {
        mThread = new ChangeIconThread();
        mThread.start();
    }

    private void stopChangeIcon() {
        // Only signals the thread to leave its loop; the thread ends after its current 500 ms
        // sleep.
        if (mThread != null) {
            mThread.stopThread();
        }
    }

    public void regisOnStopRecorderListener(OnStopRecorderListener onStopRecorderListener) {
        mOnStopRecorderListener = onStopRecorderListener;
    }

    /**
     * Binder for in-process clients; getService hands back this service instance so activities
     * call its methods directly.
     */
    public class LocalBinder extends Binder {
        public CallRecorderService getService() {
            return CallRecorderService.this;
        }
    }

    @Override
    public void onDestroy() {
        Log.v("debug", "service onDestroy");
        super.onDestroy();

        // Pairs with the registration in onCreate; the bubbles manager is recycled only if
        // onCreate found overlay permission and created it.
        unregisterReceiver(mBroadcastReceiver);
        mMediaRecorder.release();
        if (bubblesManager != null)
            bubblesManager.recycle();
    }

    public boolean isRotation() {
        return isRotation;
    }

    public void resetIsRotation() {
        isRotation = false;
    }

    public void initializeBubblesManager() {
        // Builds the overlay manager that hosts the record bubble and its trash area; initialize
        // must run before bubbles are added in createRecordButton.
        bubblesManager = new BubblesManager.Builder(this)
                .setTrashLayout(R.layout.bubble_trash_layout)
                .setInitializationCallback(new OnInitializedCallback() {
                    @Override
                    public void onInitialized() {
                    }
                })
                .build();
        bubblesManager.initialize();
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void removeRecordButton() {
        // Needs both the manager and a live bubble, so calling it twice or with no bubble does
        // nothing; clearing chatHead lets createRecordButton build a fresh one later.
        if (bubblesManager != null && chatHead != null) {
            bubblesManager.removeBubble(chatHead);
            stopChangeIcon();
            chatHead = null;
        }
    }

    public void createRecordButton() {
        // The null check keeps at most one bubble on screen; repeated calls while a bubble exists
        // do nothing.
        if (chatHead == null) {
            chatHead = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.bubble_layout, null);
            button = (ImageView) chatHead.findViewById(R.id.imv_record);
            button.setImageResource(R.drawable.ic_radio_button_checked);
            chatHead.setOnBubbleRemoveListener(new BubbleLayout.OnBubbleRemoveListener() {
                @Override
                public void onBubbleRemoved(BubbleLayout bubble) {
                    // Runs when the user drags the bubble to the trash; clearing chatHead and
                    // stopping the blink thread keeps state in step with what removeRecordButton
                    // would do.
                    if (chatHead != null) {
                        chatHead = null;
                        stopChangeIcon();
                    }
                }
            });

            chatHead.setOnBubbleClickListener(new BubbleLayout.OnBubbleClickListener() {
                @Override
                public void onBubbleClick(BubbleLayout bubble) {
                    // Stops first so the file is finalised and the projection released before
                    // MainActivity opens in its completed-recording state and the listener is
                    // told.
                    stopRecord();
                    startMainActivity();

                    if (mOnStopRecorderListener != null) {
                        mOnStopRecorderListener.onStopRecorder();
                    }

                }
            });
            // Keeps the bubble on a screen edge and stops parent views from taking its touch
            // events, so drags reach the bubble; it is added at offset 60, 20.
            chatHead.setShouldStickToWall(true);
            chatHead.requestDisallowInterceptTouchEvent(true);
            bubblesManager.addBubble(chatHead, 60, 20);
            startChangeIcon();
        }
    }

    /**
     * Must be called by the activity that received the consent result from shareScreen. Denied
     * consent shows a toast and leaves no projection, so a later startRecord takes its failure
     * path.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PERMISSION_CODE) {
            Log.e(TAG, "Unknown request code: " + requestCode);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this,
                    "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
            return;
        }


        // The recorder is configured and prepared before the virtual display is made, because
        // MediaRecorder only provides its input surface after prepare succeeds.
        initRecorder(mIsMicRecording);
        if (!prepareRecorder()) {
            return;
        }
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        // The callback lets the service clean up when the system or user ends the capture outside
        // this code.
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        mVirtualDisplay = createVirtualDisplay();
        startCountDownActivity();

    }

    public void stopRecord() {
        try {
            // Reloads settings before teardown; a JSON error only prints and keeps the previous
            // mSetting.
            mSetting = Settings.getSetting(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Turns the touch indicator off; writing system settings can fail without permission,
            // so any exception is printed and ignored.
            android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeRecordButton();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, such
            // as a stop right after start; it is caught so teardown still continues.
            mMediaRecorder.stop();
        } catch (RuntimeException s) {
            s.printStackTrace();
        }
        isRecording = false;
        // Reset returns the recorder to its idle state whether or not stop succeeded, so it can be
        // configured again.
        mMediaRecorder.reset();
        Log.v(TAG, "Recording Stopped");
        // Releases the display and projection, which sets mMediaProjection to null, so the next
        // shareScreen asks the user for consent again.
        stopScreenSharing();
        showNotifyWhenStopRecord();
    }

    public void showNotifyWhenStartRecord() {
        isStopNotifycation = false;
        // Stored so showNotifyWhenStopRecord can cancel id 100; before this first runs, the stop
        // path skips cancelling.
        manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ACTION, ACTION_STOP);
        // Distinct request codes (100 here, 0 below) keep the two PendingIntents apart, since both
        // target MainActivity and extras alone do not make them different.
        PendingIntent pIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent contentActivityIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, contentActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notifycation)
                        .setContentTitle(getString(R.string.app_name))
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_ticker)))
                        .setContentText(getString(R.string.notification_ticker))
                        .setLights(Color.GREEN, 300, 300)
                        .setOnlyAlertOnce(true)
                        .addAction(R.drawable.ic_stop, getResources().getString(R.string.stop_recording), pIntent)
                        .setContentIntent(contentIntent);
        notification = builder.build();
        // Ongoing and no-clear flags stop the user from swiping the notification away while
        // recording.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        Log.v("debug", " show showNotifyWhenStartRecord1 ");
        // Id 100 is the same id that showNotifyWhenStopRecord cancels.
        startForeground(100, notification);
    }

    public void appendLog(String text) {
        // Copies the text to the clipboard, then appends it plus a newline to the File from
        // getExternalStorageDirectory, creating that path first if it is absent.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        android.content.ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);
        File logFile = Environment.getExternalStorageDirectory();
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // FileWriter in append mode keeps earlier lines; IO errors are printed and not thrown
            // to the caller.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the same foreground notification with a given timestamp as its time; it also sets
     * the default sound, which setOnlyAlertOnce limits to the first alert.
     */
    private void updateNotifycation(long timeStamp) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ACTION, ACTION_STOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent contentActivityIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, contentActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notifycation)
                        .setContentTitle(getString(R.string.app_name))
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.notification_ticker)))
                        .setContentText(getString(R.string.notification_ticker))
                        .setLights(Color.GREEN, 300, 300)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setOnlyAlertOnce(true)
                        .addAction(R.drawable.ic_stop, getResources().getString(R.string.stop_recording), pIntent)
                        .setContentIntent(contentIntent);
        notification = builder.build();
        notification.when = timeStamp;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        Log.v("debug", " show showNotifyWhenStartRecord1 ");
        startForeground(100, notification);
    }

    public void showNotifyWhenStopRecord() {
        isStopNotifycation = true;
        // manger is set only by showNotifyWhenStartRecord, so if no start notification was shown,
        // nothing is cancelled and the service stays as it was.
        if (manger != null) {
            manger.cancel(100);
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
    }

    /**
     * Keeps the activity because startCountDownActivity and startMainActivity build their intents
     * from it. With no projection, consent is requested and the flow continues in
     * onActivityResult; with an existing projection the recorder and display are rebuilt at once.
     */
    public void shareScreen(Activity activity, boolean isMicRecording) {
        mActivity = activity;
        mIsMicRecording = isMicRecording;
        if (mMediaProjection == null) {
            activity.startActivityForResult(mProjectionManager.createScreenCaptureIntent(), PERMISSION_CODE);
        } else {
            initRecorder(isMicRecording);
            if (!prepareRecorder()) {
                return;
            }
            mVirtualDisplay = createVirtualDisplay();
            startCountDownActivity();
        }
    }

    /**
     * Opens the countdown screen and finishes the calling activity, so mActivity refers to a
     * finishing activity from here on.
     */
    public void startCountDownActivity() {
        Intent intentCountDown = new Intent(mActivity, CountDownActivity.class);
        mActivity.overridePendingTransition(R.anim.f_in_next, R.anim.f_out_next);
        mActivity.startActivity(intentCountDown);
        mActivity.finish();
    }

    public void startMainActivity() {
        Intent intentMainActivity = new Intent(mActivity, MainActivity.class);
        // NEW_TASK is needed because the activity is started from the service context, not from
        // mActivity.
        intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentMainActivity.putExtra(MainActivity.MainActivity_STATE, MainActivity.STATE_COMPLETED_RECORDING);
        startActivity(intentMainActivity);
    }

    public boolean startRecord() {
        // A null projection means consent was denied or the previous capture was torn down, so the
        // recorder cannot receive frames.
        if (mMediaProjection != null) {
            isRecording = true;
            mMediaRecorder.start();
            Log.v("debug", "start record");
            // Acquired only after start succeeds; every stop path releases it only if it is held.
            mWakeLock.acquire();
        } else {
            try {
                mSetting = Settings.getSetting(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Failure path: restores the touch setting, warns the user and resets the prepared
            // recorder; stop here may throw on a never-started recorder, which the catch covers.
            try {
                android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Toast.makeText(this,
                    getResources().getString(R.string.cannot_recording), Toast.LENGTH_LONG).show();
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        // Reached only on success, so foreground status and the stop notification exist only
        // during a real recording.
        showNotifyWhenStartRecord();
        return true;
    }

    /**
     * Called when the projection ends, including when the user stops casting from the system. It
     * repeats the stopRecord cleanup and also notifies the listener.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            isRecording = false;
            try {
                mSetting = Settings.getSetting(CallRecorderService.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // From API 23 writing system settings needs canWrite; without it the touch
                // indicator is left as it is.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (android.provider.Settings.System.canWrite(CallRecorderService.this)) {
                        android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 0);
                    }
                } else {
                    android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            removeRecordButton();

            showNotifyWhenStopRecord();

            // The wake lock is released before stop, as stopRecord does; if stop throws, only the
            // reset is skipped.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            try {
                mMediaRecorder.stop();
                mMediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mOnStopRecorderListener != null) {
                mOnStopRecorderListener.onStopRecorder();
            }
            stopScreenSharing();
            Log.i(TAG, "MediaProjection Stopped");
        }
    }

    private void stopScreenSharing() {
        // The projection is stopped only when a virtual display exists, so a projection obtained
        // without a display stays alive and non-null.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null ;
            }

        }
    }

    /**
     * Orientation must match the branch in initRecorder so the display size equals the recorder's
     * video size. For example, a 1280x720 resolution with orientation 0 or -1 gives a 1280x720
     * display; any other orientation gives 720x1280.
     */
    private VirtualDisplay createVirtualDisplay() {
        if (mSetting.getOrientation() == 0 || mSetting.getOrientation() == -1) {
            return mMediaProjection.createVirtualDisplay("MainActivity",
                    VIDEO_SIZE_WIDTH, VIDEO_SIZE_HEIGHT, mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mMediaRecorder.getSurface(), null, null);
        } else {
            return mMediaProjection.createVirtualDisplay("MainActivity",
                    VIDEO_SIZE_HEIGHT, VIDEO_SIZE_WIDTH, mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mMediaRecorder.getSurface(), null, null);
        }

    }

    private void initRecorder(boolean isMicRecording) {
        // A fresh recorder per session replaces the one from onCreate or an earlier session, which
        // is released first.
        mMediaRecorder.release();
        mMediaRecorder = new MediaRecorder();
        try {
            mSetting = Settings.getSetting(this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turns the touch indicator on for the recording; later stop paths set it back to 0.
        if (mSetting.isIsShowTouches()) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (android.provider.Settings.System.canWrite(this)) {
                    android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 1);
                }
            } else {
                android.provider.Settings.System.putInt(getContentResolver(), "show_touches", 1);
            }
        }

        mDirPath = mSetting.getDataFolderPath();
        ScreenRecord callRecord = new ScreenRecord(System.currentTimeMillis());
        // File name comes from a ScreenRecord built with the current time in milliseconds, under
        // the folder from Settings.
        String path = mDirPath + "/" + callRecord.toString() + ".mp4";
        // Audio is recorded only when the setting allows it and the caller asked for the mic; the
        // same test guards the audio encoder below so both are set or neither is.
        if (mSetting.isIsAudioRecord() && isMicRecording) {
            Log.v("debug", "set mic enable");
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        // MediaRecorder needs sources before the output format and encoders after it; this order
        // must be kept or the setters throw IllegalStateException.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (mSetting.isIsAudioRecord() && isMicRecording) {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        mMediaRecorder.setVideoEncoder(getVideoEncoder());
        mMediaRecorder.setVideoEncodingBitRate(mSetting.getmBitRate());
        mMediaRecorder.setVideoFrameRate(mSetting.getFps());
        VIDEO_SIZE_WIDTH = mSetting.getResolution().getWidth();
        VIDEO_SIZE_HEIGHT = mSetting.getResolution().getHeight();
        // For orientation 0 or -1 the resolution is used as stored; otherwise width and height are
        // swapped to record the other way round.
        if (mSetting.getOrientation() == 0 || mSetting.getOrientation() == -1) {
            mMediaRecorder.setVideoSize(VIDEO_SIZE_WIDTH, VIDEO_SIZE_HEIGHT);
            Log.v("debug", " video size = " + VIDEO_SIZE_WIDTH + "-" + VIDEO_SIZE_HEIGHT);
        } else {
            mMediaRecorder.setVideoSize(VIDEO_SIZE_HEIGHT, VIDEO_SIZE_WIDTH);
        }
        // The output file must be set before prepareRecorder runs.
        mMediaRecorder.setOutputFile(path);
    }

    /**
     * Collects the names of all encoders that support a type containing "video", then searches the
     * names in priority order: "h264" gives H264, "h263" gives H263, "mpeg4" gives MPEG_4_SP,
     * "vp8" gives VP8, and no match also gives H264. The result is passed to
     * MediaRecorder.setVideoEncoder.
     */
    public int getVideoEncoder() {
        List<String> list_codecs = new ArrayList<>();
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] mci = mcl.getCodecInfos();
        for (MediaCodecInfo codecInfo : mci) {
            if (codecInfo.isEncoder()) {
                String types[] = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    // A codec supporting several video types is added once per type, so names can
                    // repeat; that does not change the first match.
                    if (types[j].toLowerCase().contains("video")) {
                        list_codecs.add(codecInfo.getName());
                    }
                }
            }
        }
        for(String codecInfo: list_codecs) {
            Log.v("debug", "codecInfo ="+codecInfo);
            if(codecInfo.toLowerCase().contains("h264")) {
                return MediaRecorder.VideoEncoder.H264;
            }
        }

        for(String codecInfo: list_codecs) {
            if(codecInfo.toLowerCase().contains("h263")) {
                return MediaRecorder.VideoEncoder.H263;
            }
        }

        for(String codecInfo: list_codecs) {
            if(codecInfo.toLowerCase().contains("mpeg4")) {
                return MediaRecorder.VideoEncoder.MPEG_4_SP;
            }
        }

        for(String codecInfo: list_codecs) {
            if(codecInfo.toLowerCase().contains("vp8")) {
                return MediaRecorder.VideoEncoder.VP8;
            }
        }
        return MediaRecorder.VideoEncoder.H264;
    }

    private boolean prepareRecorder() {
        try {
            // A failed prepare leaves the recorder without a usable surface for
            // createVirtualDisplay, so the user is told and the caller goes no further.
            mMediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(this,
                getResources().getString(R.string.cannot_recording), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Screen-dim wake lock keeps the screen on while recording.
        mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        // Density is read once here and used for every virtual display.
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        mScreenDensity = metrics.densityDpi;
        // Created early so stopRecord, startRecord and the receiver have a recorder even before
        // initRecorder runs.
        mMediaRecorder = new MediaRecorder();
        mProjectionManager = (MediaProjectionManager) getSystemService
                (Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjectionCallback = new MediaProjectionCallback();
        mHandler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BCAST_CONFIGCHANGED);
        // Listens for configuration changes for the life of the service; onDestroy unregisters it.
        registerReceiver(mBroadcastReceiver, filter);
        Log.v("debug", "ononCreate");
        // The bubble overlay needs draw-over-apps permission; without it bubblesManager stays
        // null.
        if (isSystemAlertPermissionGranted(this)) {
            initializeBubblesManager();
        }

    }

    /**
     * Below API 23 the overlay permission is granted at install, so the check always returns true
     * there.
     */
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return android.provider.Settings.canDrawOverlays(context);
        } else {
            return true;
        }
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent myIntent) {
            try {
                mSetting = Settings.getSetting(context);
                Log.d(TAG, "getOrientation->" + mSetting.getOrientation());
                // Only orientation -1 updates the hint: 90 degrees in landscape, 0 in portrait.
                // MediaRecorder accepts a hint only before prepare, so a refusal is caught and
                // printed.
                if (mSetting.getOrientation() == -1 && myIntent.getAction().equals(BCAST_CONFIGCHANGED)) {

                    Log.d(TAG, "received->android.intent.action.CONFIGURATION_CHANGED");

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Log.d(TAG, "LANDSCAPE");
                        if (mMediaRecorder != null)
                            try {
                                mMediaRecorder.setOrientationHint(90);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                    } else {
                        Log.d(TAG, "PORTRAIT");
                        if (mMediaRecorder != null)
                            try {
                                mMediaRecorder.setOrientationHint(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    }
                }

                // Orientation -1 or 0 marks a turn to landscape with isRotation; returning to
                // portrait does not clear it, only resetIsRotation does.
                if ((mSetting.getOrientation() == -1 || mSetting.getOrientation() == 0)
                        && myIntent.getAction().equals(BCAST_CONFIGCHANGED)) {
                    Log.d(TAG, "received->android.intent.action.CONFIGURATION_CHANGED");

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Log.d(TAG, "LANDSCAPE");
                        isRotation = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Blinks the record bubble by switching between checked and unchecked images every 500 ms
     * until stopThread is called.
     */
    private class ChangeIconThread extends Thread {
        private volatile boolean isStop = false;
        private boolean isOn = true;

        public void stopThread() {
            isStop = true;
        }

        @Override
        public void run() {
            while (!isStop) {
                if (isOn) {
                    // The image change is posted to the main-thread Handler because views may only
                    // be touched on the thread that created them.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rechecked inside the posted runnable so a post that runs after
                            // stopThread does not change the image.
                            if (!isStop) {
                                button.setImageResource(R.drawable.ic_radio_button_checked);
                            }
                        }
                    });
                    isOn = false;
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isStop) {
                                button.setImageResource(R.drawable.ic_radio_button_unchecked);
                            }
                        }
                    });
                    isOn = true;

                }
                try {
                    // An interrupt only ends this sleep early; the loop continues until isStop is
                    // set.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.v("debug", "changeicon");
            }
            super.run();
        }
    }
}
