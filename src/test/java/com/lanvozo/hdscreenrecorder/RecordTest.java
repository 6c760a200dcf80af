package com.lanvozo.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanvozo.hdscreenrecorder.activity.CountDownActivity;
import com.lanvozo.hdscreenrecorder.activity.MainActivity;
import com.lanvozo.hdscreenrecorder.model.Settings;
import com.lanvozo.hdscreenrecorder.service.CallRecorderService;
import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Jobs 6, 7 and 10: record from the main screen, every way to stop, and the orientation hint.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private CallRecorderService service;
    private final StandInProjection projection = new StandInProjection();

    /**
     * The microphone held by another app: it cannot start recording.
     */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            return AudioRecord.ERROR;
        }
    }

    /**
     * An encoder that refuses the chosen size, bit rate or frame rate.
     */
    @Implements(MediaRecorder.class)
    public static class RefusingEncoder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("unsupported video settings");
        }
    }

    /**
     * A recorder stopped before it wrote any data.
     */
    @Implements(MediaRecorder.class)
    public static class EmptyRecorder extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * A recorder that keeps the orientation hint it is given.
     */
    static class HintRecorder extends MediaRecorder {
        int hint = -1;

        @Override
        public void setOrientationHint(int degrees) {
            hint = degrees;
        }
    }

    @Before
    public void setUp() {
        TestApp.reset();
        ShadowSettings.setCanDrawOverlays(true);
        service = TestApp.bindService();
    }

    @After
    public void tearDown() {
        service.removeRecordButton();
        TestApp.destroy(true);
    }

    private MainActivity main(Intent intent) throws Exception {
        MainActivity main = TestApp.start(MainActivity.class, intent);
        TestApp.loadedList(main);
        return main;
    }

    /**
     * Taps the round record button and returns the capture consent request it leads to.
     */
    private Intent tapRecord(MainActivity main) {
        main.findViewById(R.id.fabButton).performClick();
        return consentRequest(main);
    }

    private Intent consentRequest(MainActivity main) {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CallRecorderService.PERMISSION_CODE, request.requestCode);
        return request.intent;
    }

    private MediaRecorder recorder() {
        return ReflectionHelpers.getField(service, "mMediaRecorder");
    }

    private ShadowMediaRecorder recorderShadow() {
        return Shadow.extract(recorder());
    }

    private BubbleLayout bubble() {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof BubbleLayout) {
                return (BubbleLayout) view;
            }
        }
        return null;
    }

    /**
     * Gives consent, runs the countdown and returns the file the recorder writes; it is written
     * here without the duration an encoder leaves only once stopped.
     */
    private File consentAndCountDown(MainActivity main, Intent consentRequest) throws Exception {
        shadowOf(main).receiveResult(consentRequest, Activity.RESULT_OK, projection.consent());
        assertTrue(main.isFinishing());
        TestApp.destroy(false);
        Intent countDownIntent = shadowOf(main).getNextStartedActivity();
        CountDownActivity countDown = TestApp.start(CountDownActivity.class, countDownIntent);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorderShadow().getState());
        assertTrue(((TextView) countDown.findViewById(R.id.txv_format)).getText().toString().matches("[1-4]"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(countDown).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(countDown.isFinishing());
        TestApp.destroy(false);
        File file = new File(recorderShadow().getOutputPath());
        new FileOutputStream(file).close();
        return file;
    }

    private File record() throws Exception {
        MainActivity main = main(null);
        return consentAndCountDown(main, tapRecord(main));
    }

    /**
     * What the encoder leaves in the file once it is stopped.
     */
    private static void finalised(File file) {
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }

    private void assertStoppedAndListed(MainActivity main) throws Exception {
        TestApp.idle();
        assertFalse(service.isRecording());
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorderShadow().getState());
        assertNull(bubble());
        assertTrue(shadowOf(service).isForegroundStopped());
        TestApp.waitUntil(() -> TestApp.loadedList(main).getCount() == 1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void recordButtonRecordsWithTheSavedSettings() throws Exception {
        Settings settings = Settings.getSetting(TestApp.app());
        settings.setOrientation(90);
        settings.setBitRate(8 * 1024 * 1024);
        settings.setFps(20);
        settings.save(TestApp.app());

        File file = record();

        assertTrue(service.isRecording());
        ShadowMediaRecorder recorder = recorderShadow();
        assertTrue(file.getName().matches("vdgrecord_\\d{13}\\.mp4"));
        assertEquals(settings.getDataFolderPath(), file.getParent());
        assertEquals(settings.getResolution().getHeight(), recorder.getVideoWidth());
        assertEquals(settings.getResolution().getWidth(), recorder.getVideoHeight());
        assertEquals(8 * 1024 * 1024, recorder.getVideoEncodingBitRate());
        assertEquals(20, recorder.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertNotNull(bubble());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(TestApp.app().getString(R.string.stop_recording), notification.actions[0].title);
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(CallRecorderService.ACTION_STOP, stop.getStringExtra(CallRecorderService.ACTION));
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneOffersToRecordWithoutSound() throws Exception {
        MainActivity main = main(null);
        main.findViewById(R.id.fabButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.microphone_warning), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        consentAndCountDown(main, consentRequest(main));

        assertTrue(service.isRecording());
        assertNotEquals(MediaRecorder.AudioSource.MIC, recorderShadow().getAudioSource());
    }

    @Test
    public void missingDrawOverAppsAsksForItThenRecordsWithTheMic() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        service = TestApp.bindService();
        MainActivity main = main(null);
        main.findViewById(R.id.fabButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.requires_drawing_permission), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent systemScreen = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, systemScreen.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(systemScreen, Activity.RESULT_CANCELED, null);
        consentAndCountDown(main, consentRequest(main));

        assertEquals(MediaRecorder.AudioSource.MIC, recorderShadow().getAudioSource());
        assertNotNull(bubble());
    }

    @Test
    public void refusedConsentRecordsNothingAndResetsTheButton() throws Exception {
        MainActivity main = main(null);
        Intent consent = tapRecord(main);

        shadowOf(main).receiveResult(consent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(service.isRecording());
        assertFalse(main.isFinishing());
        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
        ImageButton button = (ImageButton) main.findViewById(R.id.fabButton);
        assertEquals(R.drawable.ic_videocam, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recordButtonStopsTheRecording() throws Exception {
        File file = record();
        MainActivity main = main(null);
        assertEquals(0, TestApp.loadedList(main).getCount());
        finalised(file);

        main.findViewById(R.id.fabButton).performClick();

        assertStoppedAndListed(main);
    }

    @Test
    public void bubbleTapStopsTheRecording() throws Exception {
        finalised(record());
        BubbleLayout bubble = bubble();

        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_UP, 10, 10);

        Intent opened = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(MainActivity.STATE_COMPLETED_RECORDING, opened.getIntExtra(MainActivity.MainActivity_STATE, 0));
        assertStoppedAndListed(main(opened));
    }

    @Test
    public void notificationStopActionStopsTheRecording() throws Exception {
        File file = record();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        ComponentName component = new ComponentName(TestApp.app(), CallRecorderService.class);
        shadowOf(TestApp.app()).declareComponentUnbindable(component);

        MainActivity main = main(stop);
        assertTrue(service.isRecording());
        assertEquals(0, TestApp.loadedList(main).getCount());
        finalised(file);
        main.onServiceConnected(component, service.onBind(null));

        assertStoppedAndListed(main);
    }

    @Test
    public void endOfTheProjectionStopsTheRecording() throws Exception {
        File file = record();
        MainActivity main = main(null);
        finalised(file);

        projection.stop();

        assertStoppedAndListed(main);
    }

    @Test
    @Config(shadows = EmptyRecorder.class)
    public void endOfTheProjectionReleasesTheWakeLockWhenStopFails() throws Exception {
        record();
        PowerManager.WakeLock wakeLock = ReflectionHelpers.getField(service, "mWakeLock");
        assertTrue(wakeLock.isHeld());

        projection.stop();
        TestApp.idle();

        assertFalse(service.isRecording());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    @Config(shadows = RefusingEncoder.class)
    public void refusedRecorderSettingsSayItCannotRecord() throws Exception {
        MainActivity main = main(null);
        Intent consent = tapRecord(main);

        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, projection.consent());

        assertFalse(main.isFinishing());
        assertFalse(service.isRecording());
        assertEquals(main.getString(R.string.cannot_recording), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bubbleDroppedOnTheTrashIsRemovedAndForgotten() throws Exception {
        record();
        BubbleLayout bubble = bubble();
        DisplayMetrics screen = TestApp.app().getResources().getDisplayMetrics();

        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, screen.widthPixels / 2f, screen.heightPixels - 5);
        touch(bubble, MotionEvent.ACTION_UP, screen.widthPixels / 2f, screen.heightPixels - 5);

        assertNull(bubble());
        assertNull(ReflectionHelpers.getField(service, "chatHead"));
        assertTrue(service.isRecording());
    }

    @Test
    public void autoOrientationHintFollowsTheScreen() throws Exception {
        HintRecorder recorder = new HintRecorder();
        ReflectionHelpers.setField(service, "mMediaRecorder", recorder);
        Settings settings = Settings.getSetting(TestApp.app());
        settings.setOrientation(0);
        settings.save(TestApp.app());
        RuntimeEnvironment.setQualifiers("+land");
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        TestApp.idle();
        assertEquals(-1, recorder.hint);

        settings.setOrientation(-1);
        settings.save(TestApp.app());
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        TestApp.idle();
        assertEquals(90, recorder.hint);

        RuntimeEnvironment.setQualifiers("+port");
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        TestApp.idle();
        assertEquals(0, recorder.hint);
    }
}
