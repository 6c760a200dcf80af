/*
 * Holds the recorder's user settings and persists them as one JSON string in shared preferences
 * under the key "Settings". The constructor fills device-dependent defaults from static limits in
 * CustomApplication and from the display size. getSetting builds those defaults and then
 * overwrites every field from the stored JSON, and save writes toJsonString back. The JSON keys
 * written by toJsonString and read by getSetting must stay identical, and resolution travels as a
 * "WIDTHXHEIGHT" string parsed by getResolution.
 */
package com.lanvozo.hdscreenrecorder.model;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.lanvozo.hdscreenrecorder.application.CustomApplication;
import com.lanvozo.hdscreenrecorder.ulti.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    //sharedprefereces_keys
    private static String SAVE_STRING_KEY = "Settings";
    /**
     * These tags name fields inside the stored JSON object, not separate preference keys; renaming
     * one makes previously saved settings fail to load.
     */
    private static String IS_REQUIRE_PASS_TAG = "req_pass";
    private static String RESOLUTION_TAG = "resolution_tag";
    private static String DATA_FOLDER_PATH_TAG = "data_folder_path";
    private static String IS_AUDIO_RECORD_TAG = "is_audio_record_tag";
    private static String BIT_RATE_TAG = "bit_rate_tag";
    private static String ORENTATION_TAG = "orentation_tag";
    private static String IS_SHOW_TOUCHES_TAG = "is_show_touches_tag";
    private static String FPS_TAG = "fps_tag";

    public int getBitRate() {
        return mBitRate;
    }

    public void setBitRate(int bitRate) {
        this.mBitRate = bitRate;
    }

    private int mBitRate;
    private String mResolution;
    private boolean mIsRequirePass = false;
    private String mDataFolderPath;
    private boolean mIsAudioRecord;
    private int mOrientation;
    private boolean mIsShowTouches; // default is false
    private int mFps;

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public boolean isIsRequirePass() {
        return mIsRequirePass;
    }

    public Settings(Context context) {
        mDataFolderPath = Utilities.createRecordFileFolder(context);
        mIsAudioRecord = true;
        // A known device maximum caps the rate at 3MB, 2MB, 1MB or the maximum itself; an unknown
        // one (0) gives 3MB.
        if (CustomApplication.mMaxBitRate > 0) {
            // Example: a maximum of 2,500,000 is below 3145728 but at least 2097152, so the rate
            // becomes 2097152.
            if(CustomApplication.mMaxBitRate >= 3145728)
                mBitRate = 3145728; // = 3MB
            else if(CustomApplication.mMaxBitRate >= 2097152)
                mBitRate = 2097152; // = 2MB
            else if(CustomApplication.mMaxBitRate >= 1048576)
                mBitRate = 1048576; // = 1MB
            else mBitRate = CustomApplication.mMaxBitRate;
        }
        else mBitRate = 3145728; //default 3MB
        mOrientation = 0;
        mIsShowTouches = false;

        // A maximum of 30 or more gives 30, 20 to 29 gives 20, and 10 to 19 is used as is.
        // Anything under 10, including an unknown 0, falls back to 30; for example, 24 gives 20.
        if(CustomApplication.mMaxFPS >= 10)
        {
            if(CustomApplication.mMaxFPS >= 30)
                mFps = 30;
            else if (CustomApplication.mMaxFPS >= 20)
                mFps = 20;
            else mFps = CustomApplication.mMaxFPS;
        }
        else mFps = 30; //default 30
        Log.v("debug","this.mFps = " + mFps);



        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWm.getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize reports the full display size in pixels, including areas covered by system
        // bars.
        mDisplay.getRealSize(realSize);
        // The first entry of the application's resolution list wins over the display size, which
        // is used only when that list is null or empty.
        if(CustomApplication.mListResolution != null && CustomApplication.mListResolution.size() > 0) {
            mResolution = CustomApplication.mListResolution.get(0).x + "X" + CustomApplication.mListResolution.get(0).y;
        } else
            mResolution = realSize.x + "X" + realSize.y;
        Log.v("debug","real size = "+ mResolution);
    }

    public void setIsRequirePass(boolean isRequirePass) {
        this.mIsRequirePass = isRequirePass;
    }

    public String getDataFolderPath() {
        return mDataFolderPath;
    }

    public void setDataFolderPath(String mDataFolderPath) {
        this.mDataFolderPath = mDataFolderPath;
    }

    public String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(IS_REQUIRE_PASS_TAG, mIsRequirePass);
        json.put(DATA_FOLDER_PATH_TAG, mDataFolderPath);
        json.put(IS_AUDIO_RECORD_TAG, mIsAudioRecord);
        json.put(BIT_RATE_TAG, mBitRate);
        json.put(IS_SHOW_TOUCHES_TAG, mIsShowTouches);
        json.put(ORENTATION_TAG, mOrientation);
        json.put(RESOLUTION_TAG, mResolution);
        json.put(FPS_TAG, mFps);

        return json.toString();
    }

    /**
     * A missing or empty stored string returns pure defaults. Once a string exists, every key must
     * be present, because getBoolean, getString and getInt throw JSONException for an absent key,
     * so a new field needs handling for strings saved without it.
     */
    public static Settings getSetting(Context context) throws JSONException {
        String json = Utilities.getStringFromSharedPreferences(SAVE_STRING_KEY, context);
        if (json == null || json.equals("")) {
            return new Settings(context);
        }
        Log.v("debug","json string " + json);
        JSONObject jsonObject = new JSONObject(json);
        // Defaults are computed first so the object is complete, even though every field is then
        // replaced from JSON.
        Settings settings = new Settings(context);
        settings.setIsRequirePass(jsonObject.getBoolean(IS_REQUIRE_PASS_TAG));
        settings.setDataFolderPath(jsonObject.getString(DATA_FOLDER_PATH_TAG));
        settings.setIsAudioRecord(jsonObject.getBoolean(IS_AUDIO_RECORD_TAG));
        settings.setBitRate(jsonObject.getInt(BIT_RATE_TAG));
        settings.setOrientation(jsonObject.getInt(ORENTATION_TAG));
        settings.setIsShowTouches(jsonObject.getBoolean(IS_SHOW_TOUCHES_TAG));
        // The stored resolution is not checked here; a malformed value fails only later in
        // getResolution.
        settings.setResolutionString(jsonObject.getString(RESOLUTION_TAG));
        settings.setFps(jsonObject.getInt(FPS_TAG));

        return settings;
    }

    public void save(Context context) throws JSONException {
        Utilities.saveStringToSharedPreferences(toJsonString(), context, SAVE_STRING_KEY);
    }

    public boolean isIsAudioRecord() {
        return mIsAudioRecord;
    }

    public void setIsAudioRecord(boolean mIsAudioRecord) {
        this.mIsAudioRecord = mIsAudioRecord;
    }

    public boolean isIsShowTouches() {
        return mIsShowTouches;
    }

    public void setIsShowTouches(boolean mIsShowTouches) {
        this.mIsShowTouches = mIsShowTouches;
    }
    public Size getResolution()
    {
        // Splits on an uppercase X, so "1080X1920" gives a Size of 1080 by 1920; a lowercase x or
        // a missing half throws instead.
        int witdh = Integer.valueOf(mResolution.split("X")[0]);
        int heigh = Integer.valueOf(mResolution.split("X")[1]);
        Size size = new Size(witdh,heigh);
        return size;
    }

    /**
     * Returns the same value as getBitRate.
     */
    public int getmBitRate() {
        return mBitRate;
    }

    public void setResolution(Size size)
    {
        // Written in the same WIDTHXHEIGHT form that getResolution parses.
        mResolution = size.getWidth() + "X" + size.getHeight();
    }

    public void setResolutionString(String size)
    {
        mResolution = size;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }
}
