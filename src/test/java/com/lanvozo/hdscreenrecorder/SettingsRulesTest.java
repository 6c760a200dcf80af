/*
 * Checks the rules behind both settings screens, using a started SettingsActivity. It covers how
 * Settings chooses defaults from the device maxima kept as statics on CustomApplication, and that
 * a saved Settings reads back as the same JSON. It also covers how the bitrate, FPS, orientation
 * and resolution choice lists are built and looked up. The statics are set just before each call
 * because the lists and defaults are computed from them when called.
 */
package com.lanvozo.hdscreenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import com.lanvozo.hdscreenrecorder.activity.SettingsActivity;
import com.lanvozo.hdscreenrecorder.application.CustomApplication;
import com.lanvozo.hdscreenrecorder.model.Settings;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the settings screens rest on: defaults from the device maxima, the saved JSON, and the
 * choice lists with their look-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    private SettingsActivity screen;

    @Before
    public void setUp() {
        TestApp.reset();
        TestApp.bindService();
        screen = TestApp.start(SettingsActivity.class, null);
    }

    @After
    public void tearDown() {
        TestApp.destroy(true);
    }

    /**
     * Keeps only the labels of the choice pairs, in order, so whole lists can be compared.
     */
    private static List<String> names(List<BasicNameValuePair> pairs) {
        List<String> names = new ArrayList<>();
        for (BasicNameValuePair pair : pairs) {
            names.add(pair.getName());
        }
        return names;
    }

    /**
     * Writes both maxima into the statics before constructing, so the new Settings takes its
     * defaults from them; the values stay set for later calls in the same test.
     */
    private static Settings defaults(int maxFps, int maxBitRate) {
        CustomApplication.mMaxFPS = maxFps;
        CustomApplication.mMaxBitRate = maxBitRate;
        return new Settings(TestApp.app());
    }

    @Test
    public void defaultsFollowTheDeviceMaxima() {
        // Default FPS is 30 when the device allows 60, 20 when it allows 25, the maximum itself at
        // 12, and 30 again at 5. Default bit rate is 3145728 (3 × 1024 × 1024) under a larger
        // maximum and the maximum itself at 1000000.
        assertEquals(30, defaults(60, 18874368).getFps());
        assertEquals(3145728, defaults(60, 18874368).getmBitRate());
        assertEquals(20, defaults(25, 1000000).getFps());
        assertEquals(1000000, defaults(25, 1000000).getmBitRate());
        assertEquals(12, defaults(12, 0).getFps());
        assertEquals(30, defaults(5, 0).getFps());

        Settings settings = defaults(60, 18874368);
        assertTrue(settings.isIsAudioRecord());
        assertFalse(settings.isIsShowTouches());
        assertFalse(settings.isIsRequirePass());
        assertEquals(0, settings.getOrientation());
        assertEquals(CustomApplication.mListResolution.get(0).x, settings.getResolution().getWidth());
        assertEquals(CustomApplication.mListResolution.get(0).y, settings.getResolution().getHeight());
    }

    @Test
    public void savedSettingsReadBackWhole() throws Exception {
        Settings settings = Settings.getSetting(TestApp.app());
        settings.setIsRequirePass(true);
        settings.setIsAudioRecord(false);
        settings.setIsShowTouches(true);
        settings.setDataFolderPath("/data/records");
        settings.setBitRate(1048576);
        settings.setOrientation(90);
        settings.setFps(50);
        settings.setResolution(new Size(720, 1280));
        settings.save(TestApp.app());

        Settings read = Settings.getSetting(TestApp.app());
        // Comparing the JSON strings covers every field at once; the Size is also checked on its
        // own by width and height.
        assertEquals(settings.toJsonString(), read.toJsonString());
        assertEquals(new Size(720, 1280), read.getResolution());
    }

    @Test
    public void bitrateChoicesAreCappedByTheDeviceFromThreeMegabits() {
        CustomApplication.mMaxBitRate = 5 * 1024 * 1024;
        assertEquals(Arrays.asList("1 MB/S", "2 MB/S", "3 MB/S", "4 MB/S"), names(screen.getBitRate()));
        // With a 5 × 1024 × 1024 cap, 8 and 16 are dropped. 4 MB/s sits at index 3, and the
        // missing 16 MB/s answers index 2, the 3 MB/S entry.
        assertEquals(3, screen.getCurrentBitrate(4 * 1024 * 1024));
        assertEquals(2, screen.getCurrentBitrate(16 * 1024 * 1024));

        CustomApplication.mMaxBitRate = 3 * 1024 * 1024 - 1;
        // A cap just under 3 × 1024 × 1024 is not applied at all, and the full list of six comes
        // back.
        assertEquals(Arrays.asList("1 MB/S", "2 MB/S", "3 MB/S", "4 MB/S", "8 MB/S", "16 MB/S"), names(screen.getBitRate()));
    }

    @Test
    public void fpsChoicesAreCappedByTheDeviceFromTen() {
        CustomApplication.mMaxFPS = 15;
        // Caps of 15 and 45 keep only steps up to the cap, a cap of 15 giving a lone 15 entry,
        // while a cap under 10 is ignored and all five steps show. 60 is absent under the 45 cap,
        // so its look-up falls back to index 0.
        assertEquals(Arrays.asList("15 FPS"), names(screen.getFPS()));
        CustomApplication.mMaxFPS = 45;
        assertEquals(Arrays.asList("20 FPS", "30 FPS", "40 FPS"), names(screen.getFPS()));
        assertEquals(2, screen.getCurrentFPS(40));
        assertEquals(0, screen.getCurrentFPS(60));
        CustomApplication.mMaxFPS = 9;
        assertEquals(Arrays.asList("20 FPS", "30 FPS", "40 FPS", "50 FPS", "60 FPS"), names(screen.getFPS()));
    }

    @Test
    public void orientationAndResolutionLookUpsFallBackToTheFirstChoice() {
        // Orientation -1 is at index 2 and 0 at index 1; 45 is not a choice and falls back to 0,
        // as does an unknown 1×1 resolution.
        assertEquals(2, screen.getCurrentOrientation(-1));
        assertEquals(1, screen.getCurrentOrientation(0));
        assertEquals(0, screen.getCurrentOrientation(45));
        assertEquals(0, screen.getCurrentResolution(new Size(1, 1)));
    }
}
