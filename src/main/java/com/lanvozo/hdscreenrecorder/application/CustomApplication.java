/*
 * Application subclass that, on process start, sets up Facebook and Google Analytics reporting and
 * the PIN app lock. It then probes the device's video encoders to fill the static list of offered
 * recording resolutions and the frame-rate and bitrate limits. getCodec picks one encoder family
 * by name, and calResolution(count, codec) keeps only screen-proportioned sizes within the largest
 * ranges of the matching encoders. If that yields nothing, calResolution(count) builds the list
 * from the screen size alone.
 */
package com.lanvozo.hdscreenrecorder.application;

import android.content.Context;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;
import android.util.Range;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanvozo.hdscreenrecorder.R;
import com.lanvozo.hdscreenrecorder.activity.CustomPinActivity;
import com.lanvozo.hdscreenrecorder.ulti.PointCompare;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CustomApplication extends android.app.Application {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Filled only from onCreate and only appended to, never cleared in this code; sorted with
     * PointCompare after each fill.
     */
    public static ArrayList<Point> mListResolution = new ArrayList<Point>();
    public static int mMaxFPS;
    public static int mMaxBitRate;

    @Override
    public void onCreate() {

        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);


        // Defaults that stand when no codec family is found; calResolution(count, codec)
        // overwrites both with encoder upper bounds.
        mMaxFPS = 60;
        mMaxBitRate = 18874368;
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
        LockManager<CustomPinActivity> lockManager = LockManager.getInstance();
        lockManager.enableAppLock(this, CustomPinActivity.class);
        lockManager.getAppLock().setLogoId(R.drawable.ico_launcher);
        String filepath = getFilesDir().getAbsolutePath();

        // Creates the check_source directory under the private files dir if it is missing.
        File checkFile = new File(filepath, "check_source");
        if (!checkFile.exists()) {
            checkFile.mkdirs();
            filepath = checkFile.getAbsolutePath();


        }

        // The codec-based pass adds nothing when the screen exceeds the encoder limits, so the
        // plain pass serves as the fallback for an empty list.
        String codec = getCodec();
        if (codec != null)
            calResolution(10, codec);
        if (mListResolution.size() == 0)
            calResolution(10);

    }

    /**
     * Collects the names of encoders that advertise a MIME type containing "video". It returns the
     * first family found in the order h264, h263, mpeg4, vp8, matched case-insensitively on the
     * name, or null if none matches.
     */
    public String getCodec() {
        ArrayList<String> list = new ArrayList<String>();
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (codecInfo.isEncoder()) { //returns true for encoders, false for decoders.
                Log.v("debug", "codecInfo =" + codecInfo.getName());

                for (int k = 0; k < codecInfo.getSupportedTypes().length; k++) {

                    Log.v("debug", "codecInfo1 =" + codecInfo.getSupportedTypes()[k].toLowerCase());
                    if (codecInfo.getSupportedTypes()[k].toLowerCase().contains("video")) {

                        list.add(codecInfo.getName());

                    }
                }

            }
        }
        for (String encoders : list) {
            if (encoders.toLowerCase().contains("h264")) {
                return "h264";

            }

        }
        for (String encoders : list) {
            if (encoders.toLowerCase().contains("h263")) {

                return "h263";

            }

        }
        for (String encoders : list) {
            if (encoders.toLowerCase().contains("mpeg4")) {

                return "mpeg4";

            }

        }
        for (String encoders : list) {
            if (encoders.toLowerCase().contains("vp8")) {

                return "vp8";

            }

        }
        return null;
    }

    /**
     * Lists the full screen size, then smaller sizes with the same aspect ratio, stepping down by
     * about a tenth of the height. For a 1080x1920 screen, step = 192 and rate = 0.5625. The first
     * pass jumps to i = 1728, where rate1 = 972; both are even, so 972x1728 is added. i then drops
     * by step to 1536, and the loop's i-- moves down one at a time until i and i * rate are both
     * even integers; here that is 1504, giving 846x1504. The loop stops right after adding a size
     * whose i / step is below half of height / step.
     */
    private void calResolution(int numberOfResolution) {

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point mCurrentPoint = new Point();
        display.getRealSize(mCurrentPoint);
        int witdth = mCurrentPoint.x;
        int height = mCurrentPoint.y;
        int step = height / numberOfResolution;
        double rate = (double) witdth / height;
        double rate1;
        // Rounds an odd step up to even, so the first candidate, height - step, is even whenever
        // the height is.
        if (step % 2 != 0) {
            step++;
        }
        mListResolution.add(new Point(witdth, height));
        for (int i = height; i > 0; i--) {
            if (i == (height)) {
                i = i - step;
            }
            rate1 = i * rate;
            if (i % 2 == 0) {
                // rate1 % 2 == 0 holds only when i * rate is an exact even integer, so the int
                // cast loses nothing.
                if (rate1 % 2 == 0) {


                    mListResolution.add(new Point((int) rate1, (i)));
                    if (i / step >= (height / step) / 2)
                        i = i - step;
                    else
                        break;

                }
            }
        }
        Collections.sort(mListResolution, new PointCompare());


    }

    /**
     * Works like calResolution(count), but first takes the highest upper bounds of frame rate,
     * bitrate, width and height across all video encoders whose name contains codec. Each bound is
     * chosen independently. Only sizes within those bounds are kept.
     */
    private void calResolution(int numberOfResolution, String codec) {
        Range<Integer> mMaxRangeBitrate = new Range<Integer>(0, 0);
        Range<Integer> mMaxRangeFPS = new Range<Integer>(0, 0);
        Range<Integer> mMaxRangeWidths = new Range<Integer>(0, 0);
        Range<Integer> mMaxRangeHeights = new Range<Integer>(0, 0);
        int maxwidths;
        int maxheights;
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (codecInfo.isEncoder()) { //returns true for encoders, false for decoders.
                for (int j = 0; j < codecInfo.getSupportedTypes().length; j++) {

                    if (codecInfo.getSupportedTypes()[j].toLowerCase().contains("video")) {
                        if ((codecInfo.getName().toLowerCase().contains(codec))) {


                            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(codecInfo.getSupportedTypes()[j]);
                            MediaCodecInfo.VideoCapabilities vidCaps = capabilities.getVideoCapabilities();
                            Range<Integer> mTemRangeFPS = vidCaps.getSupportedFrameRates();
                            // Ranges start at 0..0, so the first matching encoder replaces each
                            // one whenever its upper bound is above 0.
                            if (mMaxRangeFPS.getUpper() < mTemRangeFPS.getUpper()) {
                                mMaxRangeFPS = mTemRangeFPS;
                            }
                            Range<Integer> mTemRangeBitrate = vidCaps.getBitrateRange();
                            if (mMaxRangeBitrate.getUpper() < mTemRangeBitrate.getUpper()) {
                                mMaxRangeBitrate = mTemRangeBitrate;
                            }
                            Range<Integer> mTemRangeWidths = vidCaps.getSupportedWidths();
                            if (mMaxRangeWidths.getUpper() < mTemRangeWidths.getUpper()) {
                                mMaxRangeWidths = mTemRangeWidths;
                            }
                            Range<Integer> mTemRangeHeights = vidCaps.getSupportedHeights();
                            if (mMaxRangeHeights.getUpper() < mTemRangeHeights.getUpper()) {
                                mMaxRangeHeights = mTemRangeHeights;
                            }
                            Log.d(codecInfo.getName(), "Found encoder with\n"
                                    + mMaxRangeWidths.toString() + " x " + mMaxRangeHeights.toString() + " @ " + mMaxRangeFPS.toString() + " fps aligned to " + mMaxRangeBitrate);

                        }
                    }
                }
            }
        }
        mMaxFPS = mMaxRangeFPS.getUpper();
        mMaxBitRate = mMaxRangeBitrate.getUpper();
        // maxheights always gets the larger of the two bounds and maxwidths the smaller, so the
        // long side is tested against the long limit in either orientation. For example, widths up
        // to 1920 and heights up to 1088 give maxheights 1920 and maxwidths 1088.
        if (mMaxRangeWidths.getUpper() < mMaxRangeHeights.getUpper()) {
            maxheights = mMaxRangeHeights.getUpper();
            maxwidths = mMaxRangeWidths.getUpper();
        } else {
            maxheights = mMaxRangeWidths.getUpper();
            maxwidths = mMaxRangeHeights.getUpper();
        }

        Log.v("debug", "maxheights= " + maxheights + "maxwidths =" + maxwidths + "mMaxBitRate=" + mMaxRangeFPS.getUpper());
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point mCurrentPoint = new Point();
        display.getRealSize(mCurrentPoint);
        int witdth = mCurrentPoint.x;
        int height = mCurrentPoint.y;
        int step = height / numberOfResolution;
        double rate = (double) witdth / height;
        double rate1;
        if (step % 2 != 0) {
            step++;
        }
        // A portrait screen checks its short width against maxwidths; a landscape screen checks
        // its short height against maxwidths.
        if (witdth < height) {
            if (witdth <= maxwidths && height <= maxheights)
                mListResolution.add(new Point(witdth, height));
        } else {
            if (witdth <= maxheights && height <= maxwidths)
                mListResolution.add(new Point(witdth, height));
        }


        for (int i = height; i > 0; i--) {
            if (i == (height)) {
                i = i - step;
            }
            rate1 = i * rate;
            if (i % 2 == 0) {
                if (rate1 % 2 == 0) {

                    if (rate1 < i) {
                        if (rate1 <= maxwidths && i <= maxheights)
                            mListResolution.add(new Point((int) rate1, i));
                    } else {
                        if (rate1 <= maxheights && i <= maxwidths)
                            mListResolution.add(new Point((int) rate1, i));
                    }

                    if (i / step >= (height / step) / 2)
                        i = i - step;
                    else
                        break;

                }
            }
        }
        Collections.sort(mListResolution, new PointCompare());


    }

    /**
     * Returns true when some listed size has x equal to the profile's frame height and y equal to
     * its frame width, so the profile's dimensions must appear in the list transposed.
     */
    public boolean checkContain(CamcorderProfile profile) {

        for (Point point : mListResolution) {


            if (point.x == profile.videoFrameHeight && point.y == profile.videoFrameWidth) {


                return true;
            }


        }
        return false;
    }


}
