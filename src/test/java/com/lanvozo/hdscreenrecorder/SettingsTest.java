/*
 * Exercises the settings tab inside MainActivity, the separate SettingsActivity, and the PIN lock
 * built on the lollipin library. Most tests start a screen through TestApp, click its views, then
 * check both the widgets and what Settings.getSetting reads back from storage. Activities started
 * for a result are only recorded, so the tests take the recorded request, start the target
 * themselves when needed, and feed its result code back through receiveResult. Show touches
 * depends on the write-settings app-op, which the helpers set directly, and on the "show_touches"
 * system value they read back.
 */
package com.lanvozo.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.lanvozo.hdscreenrecorder.activity.CustomPinActivity;
import com.lanvozo.hdscreenrecorder.activity.MainActivity;
import com.lanvozo.hdscreenrecorder.activity.SettingsActivity;
import com.lanvozo.hdscreenrecorder.application.CustomApplication;
import com.lanvozo.hdscreenrecorder.fragment.SettingsFragment;
import com.lanvozo.hdscreenrecorder.model.Settings;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Jobs 8 and 9: both settings screens and the PIN lock.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Ids of the lock screen's keys 1 to 4 in the library's own R class; they are indexed by digit
     * - 1, so only digits 1 to 4 can be typed.
     */
    private static final int[] PIN_KEYS = {
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_1,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_2,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_3,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_4};

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.bindService();
    }

    @After
    public void tearDown() {
        TestApp.destroy(true);
    }

    /**
     * Starts MainActivity and returns the view of the first SettingsFragment its fragment manager
     * holds; fails the test if there is none.
     */
    private static View settingsTab() {
        MainActivity main = TestApp.start(MainActivity.class, null);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no settings tab");
    }

    private static View settingsActivity() {
        // The content root lets the same lookups by id work on both screens.
        return TestApp.start(SettingsActivity.class, null).findViewById(android.R.id.content);
    }

    private static Spinner spinner(View root, int id) {
        return (Spinner) root.findViewById(id);
    }

    private static String selected(View root, int id) {
        // Spinner items are BasicNameValuePair, so the shown label is the pair's name.
        return ((BasicNameValuePair) spinner(root, id).getSelectedItem()).getName();
    }

    private static void select(View root, int id, int position) {
        spinner(root, id).setSelection(position);
        // Idles the looper so the spinner's selection listener runs before saved values are read.
        TestApp.idle();
    }

    private static void writeSettings(int mode) {
        // Sets the app-op mode for writing system settings for this process's uid and package;
        // MODE_ALLOWED grants it and MODE_ERRORED denies it.
        shadowOf(TestApp.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), TestApp.app().getPackageName(), mode);
    }

    private static void denyWriteSettings() {
        writeSettings(AppOpsManager.MODE_ERRORED);
    }

    private static int showTouches() {
        // -1 means no value was ever written; 1 and 0 are what ticking and unticking must store.
        return android.provider.Settings.System.getInt(TestApp.app().getContentResolver(), "show_touches", -1);
    }

    /**
     * Ticks show touches without the grant, answers Yes, grants it on the system screen and
     * comes back; then unticks it.
     */
    private static void grantedShowTouchesIsWrittenAndSaved(Activity host, View root) throws Exception {
        // The grant is denied first so that ticking raises the permission dialog rather than
        // writing at once.
        denyWriteSettings();
        root.findViewById(R.id.btn_show_touches).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The system settings screen is only recorded; granting the app-op here does what that
        // screen would have done.
        Intent systemScreen = shadowOf(host).getNextStartedActivityForResult().intent;
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // RESULT_CANCELED is returned here: the assertions show the screen goes by the grant at
        // return time, not by the result code.
        shadowOf(host).receiveResult(systemScreen, Activity.RESULT_CANCELED, null);

        assertTrue(((CheckBox) root.findViewById(R.id.chb_show_touches)).isChecked());
        assertTrue(Settings.getSetting(TestApp.app()).isIsShowTouches());
        assertEquals(1, showTouches());

        // The grant now stands, so unticking writes 0 straight away with no dialog.
        root.findViewById(R.id.btn_show_touches).performClick();
        assertFalse(Settings.getSetting(TestApp.app()).isIsShowTouches());
        assertEquals(0, showTouches());
    }

    /**
     * Taps the keys of a PIN on the lock screen's keyboard, each tap ending its ripple.
     */
    private static void typePin(Activity pinScreen, int... digits) {
        for (int digit : digits) {
            // A down and then an up at the key's centre, 50 ms apart, make a tap the view handles
            // like a finger.
            View key = pinScreen.findViewById(PIN_KEYS[digit - 1]);
            long now = SystemClock.uptimeMillis();
            float x = key.getWidth() / 2f, y = key.getHeight() / 2f;
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Advances the main looper clock one second so work the key posted after the touch
            // runs before the next digit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static void savesAndShowsAgain(Callable<View> screen) throws Exception {
        // Each call starts a fresh screen, so the second one shows only what was saved.
        View root = screen.call();
        // The last entry of the resolution list, whatever its size.
        int smallest = CustomApplication.mListResolution.size() - 1;
        select(root, R.id.spn_resolution, smallest);
        select(root, R.id.spn_bit_rate, 0);
        select(root, R.id.spn_fps, 0);
        // Index 2 of the orientation list is the -1 value, shown as the auto label.
        select(root, R.id.spn_orientation, 2);
        // Audio starts on by default, so one click turns it off.
        root.findViewById(R.id.btn_audio_record).performClick();

        Settings saved = Settings.getSetting(TestApp.app());
        assertEquals(CustomApplication.mListResolution.get(smallest).x, saved.getResolution().getWidth());
        // Index 0 of the bit rate list is 1024 × 1024, and index 0 of the FPS list is 20.
        assertEquals(1024 * 1024, saved.getmBitRate());
        assertEquals(20, saved.getFps());
        assertEquals(-1, saved.getOrientation());
        assertFalse(saved.isIsAudioRecord());

        View reopened = screen.call();
        // The resolution label is compared between the two screens because its text depends on the
        // device sizes.
        assertEquals(selected(root, R.id.spn_resolution), selected(reopened, R.id.spn_resolution));
        assertEquals("1 MB/S", selected(reopened, R.id.spn_bit_rate));
        assertEquals("20 FPS", selected(reopened, R.id.spn_fps));
        assertEquals(TestApp.app().getString(R.string.auto), selected(reopened, R.id.spn_orientation));
        assertFalse(((CheckBox) reopened.findViewById(R.id.chb_audio_record)).isChecked());
        // The folder path is not changed here; the reopened screen must still show the saved one.
        assertEquals(saved.getDataFolderPath(), ((TextView) reopened.findViewById(R.id.txv_path)).getText().toString());
    }

    @Test
    public void settingsTabSavesEachChangeAndShowsItAgain() throws Exception {
        // Runs the shared checks on the tab inside MainActivity; the next test runs them on
        // SettingsActivity.
        savesAndShowsAgain(SettingsTest::settingsTab);
    }

    @Test
    public void settingsActivitySavesEachChangeAndShowsItAgain() throws Exception {
        savesAndShowsAgain(SettingsTest::settingsActivity);
    }

    @Test
    public void toolbarMenuOpensSettingsActivity() {
        MainActivity main = TestApp.start(MainActivity.class, null);
        // The toolbar item starts SettingsActivity as an ordinary activity, not for a result.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showTouchesWithoutPermissionAsksAndNoLeavesItOff() throws Exception {
        denyWriteSettings();
        View root = settingsActivity();
        root.findViewById(R.id.btn_show_touches).performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(TestApp.app().getString(R.string.requires_write_settings_permission),
                dialog.getContentView().getText().toString());
        // Declining leaves the box unticked and nothing saved.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        assertFalse(((CheckBox) root.findViewById(R.id.chb_show_touches)).isChecked());
        assertFalse(Settings.getSetting(TestApp.app()).isIsShowTouches());
    }

    @Test
    public void settingsTabUnticksShowTouchesWhenTheGrantIsStillMissing() throws Exception {
        denyWriteSettings();
        View root = settingsTab();
        MainActivity main = (MainActivity) root.getContext();
        root.findViewById(R.id.btn_show_touches).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Yes leads to the system write-settings screen, started for a result; coming back
        // canceled with the grant still denied leaves the box unticked and unsaved.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertFalse(((CheckBox) root.findViewById(R.id.chb_show_touches)).isChecked());
        assertFalse(Settings.getSetting(TestApp.app()).isIsShowTouches());
    }

    @Test
    public void settingsTabWritesAndSavesShowTouchesOnceGranted() throws Exception {
        View root = settingsTab();
        grantedShowTouchesIsWrittenAndSaved((Activity) root.getContext(), root);
    }

    @Test
    public void settingsActivityWritesAndSavesShowTouchesOnceGranted() throws Exception {
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        grantedShowTouchesIsWrittenAndSaved(settings, settings.findViewById(android.R.id.content));
    }

    @Test
    public void requirePasswordSetsUpAPasscodeOnThePinKeyboard() throws Exception {
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        settings.findViewById(R.id.btn_require_password).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The PIN screen is asked to set up a new lock.
        assertEquals(AppLock.ENABLE_PINLOCK, request.intent.getIntExtra(AppLock.EXTRA_TYPE, -1));

        CustomPinActivity pin = TestApp.start(CustomPinActivity.class, request.intent);
        // The PIN is typed twice, once to choose it and once to confirm it; after the second time
        // the lock screen finishes and the passcode checks as 1234.
        typePin(pin, 1, 2, 3, 4);
        typePin(pin, 1, 2, 3, 4);

        assertTrue(pin.isFinishing());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("1234"));
        // The PIN screen's own result code is relayed to SettingsActivity, which ticks the box and
        // saves the flag on that result.
        shadowOf(settings).receiveResult(request.intent, shadowOf(pin).getResultCode(), null);
        assertTrue(settings.mChbRequirePassword.isChecked());
        assertTrue(Settings.getSetting(TestApp.app()).isIsRequirePass());
    }

    @Test
    public void cancelledPinSetupClearsRequirePassword() throws Exception {
        SettingsActivity settings = TestApp.start(SettingsActivity.class, null);
        settings.findViewById(R.id.btn_require_password).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        CustomPinActivity pin = TestApp.start(CustomPinActivity.class, request.intent);

        // Backing out sets a result code that makes SettingsActivity clear the box and the flag,
        // and no passcode is stored.
        pin.onBackPressed();

        assertTrue(pin.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(pin).getResultCode(), null);
        assertFalse(settings.mChbRequirePassword.isChecked());
        assertFalse(Settings.getSetting(TestApp.app()).isIsRequirePass());
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
    }

    @Test
    public void changePasswordWithAPasscodeOpensTheChangeScreen() {
        // With a passcode already set, the change button starts the PIN screen in change mode; no
        // result is awaited.
        LockManager.getInstance().getAppLock().setPasscode("1234");
        View root = settingsTab();
        root.findViewById(R.id.btn_change_password).performClick();

        Intent opened = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(CustomPinActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(AppLock.CHANGE_PIN, opened.getIntExtra(AppLock.EXTRA_TYPE, -1));
    }

    @Test
    public void rateUsOpensTheMarket() {
        settingsTab().findViewById(R.id.ll_rate_for_us).performClick();

        Intent market = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI names the app's own package id.
        assertEquals(Uri.parse("market://details?id=com.lanvozo.hdscreenrecorder"), market.getData());
    }

    @Test
    public void lockAsksForThePinAndClosesTheAppUnlessItIsEntered() throws Exception {
        // Requiring a password and holding a passcode make MainActivity ask for the PIN as it
        // starts.
        Settings settings = Settings.getSetting(TestApp.app());
        settings.setIsRequirePass(true);
        settings.save(TestApp.app());
        LockManager.getInstance().getAppLock().setPasscode("1234");

        MainActivity main = TestApp.start(MainActivity.class, null);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppLock.UNLOCK_PIN, request.intent.getIntExtra(AppLock.EXTRA_TYPE, -1));
        CustomPinActivity pin = TestApp.start(CustomPinActivity.class, request.intent);
        // A wrong PIN leaves the lock screen open; backing out then returns a result that finishes
        // MainActivity.
        typePin(pin, 4, 3, 2, 1);
        assertFalse(pin.isFinishing());
        pin.onBackPressed();
        shadowOf(main).receiveResult(request.intent, shadowOf(pin).getResultCode(), null);
        assertTrue(main.isFinishing());

        // A fresh MainActivity asks again, and the result after the right PIN lets it stay open.
        main = TestApp.start(MainActivity.class, null);
        request = shadowOf(main).getNextStartedActivityForResult();
        pin = TestApp.start(CustomPinActivity.class, request.intent);
        typePin(pin, 1, 2, 3, 4);
        shadowOf(main).receiveResult(request.intent, shadowOf(pin).getResultCode(), null);
        assertFalse(main.isFinishing());
    }
}
