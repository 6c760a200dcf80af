package com.lanvozo.hdscreenrecorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.lanvozo.hdscreenrecorder.service.CallRecorderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app's parts the way the host joins them, and waits for its worker threads.
 */
final class TestApp {
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private TestApp() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears what outlives one test in this process: the list loader keeps the first context, the
     * app lock its passcode.
     */
    static void reset() {
        STARTED.clear();
        com.lanvozo.hdscreenrecorder.application.Application.sInstance = null;
        if (LockManager.getInstance().getAppLock() != null) {
            LockManager.getInstance().getAppLock().setPasscode(null);
        }
    }

    /**
     * Robolectric binds nothing by itself: the real service's binder is handed to bindService.
     */
    static CallRecorderService bindService() {
        CallRecorderService service = Robolectric.setupService(CallRecorderService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), CallRecorderService.class), service.onBind(null));
        return service;
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        STARTED.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Destroys the started activities that are finishing, as the system would, or all of them;
     * their screens' blinking threads stop with them.
     */
    static void destroy(boolean all) {
        for (ActivityController<?> controller : STARTED) {
            Activity activity = controller.get();
            if (!activity.isDestroyed() && (all || activity.isFinishing())) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /**
     * Waits for the recordings list of a main screen to finish loading; a screen may start several
     * loads, so it waits a little more for any that are still running.
     */
    static ListView loadedList(final Activity main) throws Exception {
        waitUntil(() -> main.findViewById(R.id.frm_dialog).getVisibility() == View.GONE);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            idle();
        }
        waitUntil(() -> main.findViewById(R.id.frm_dialog).getVisibility() == View.GONE);
        return (ListView) main.findViewById(R.id.liv_allRecord);
    }
}
