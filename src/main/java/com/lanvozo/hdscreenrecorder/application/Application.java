/*
 * Process-wide helper that loads the list of saved recordings off the main thread and deletes
 * recordings in the background. getInstance lazily creates one shared instance and keeps the
 * context from the first call. loadAllRecorder reads the data folder from Settings, loads the
 * records and sorts them with CallRecordCompare. It then hands them to the registered callback on
 * the worker thread.
 */
package com.lanvozo.hdscreenrecorder.application;

import android.content.Context;

import com.lanvozo.hdscreenrecorder.model.ScreenRecord;
import com.lanvozo.hdscreenrecorder.model.Settings;
import com.lanvozo.hdscreenrecorder.notify.OnLoadAllRecorderCallback;
import com.lanvozo.hdscreenrecorder.ulti.CallRecordCompare;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

public class Application {


    private Context mContext;
    public static Application sInstance;

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static Application getInstance(Context mContext) {
        if (sInstance == null)
            sInstance = new Application(mContext);
        return sInstance;
    }

    public Application(Context context) {
        this.mContext = context;

    }

    private OnLoadAllRecorderCallback mOnLoadAllRecorderCallback, mOnLoadAllSavedRecorderCallback;

    public void regisOnLoadAllRecorderCallback(OnLoadAllRecorderCallback mOnLoadAllRecorderCallback) {
        this.mOnLoadAllRecorderCallback = mOnLoadAllRecorderCallback;
    }

    public void regisOnLoadAllSavedRecorderCallback(OnLoadAllRecorderCallback mOnLoadAllSavedRecorderCallback) {
        this.mOnLoadAllSavedRecorderCallback = mOnLoadAllSavedRecorderCallback;
    }

    public void loadAllRecorder() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                String filepath = null;
                try {
                    // If the settings JSON cannot be parsed, filepath stays null and is passed on
                    // as it is.
                    filepath = Settings.getSetting(mContext).getDataFolderPath();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<ScreenRecord> sources = ScreenRecord.loadAllRecorder(filepath,mContext);

                Collections.sort(sources, new CallRecordCompare());
                // The callback runs on this worker thread, so a receiver that touches views must
                // move back to the UI thread; with no callback registered, the loaded list is
                // dropped.
                if (mOnLoadAllRecorderCallback != null) {
                    mOnLoadAllRecorderCallback.onLoadSucceed(sources);
                }
                super.run();
            }
        };
        thread.start();
    }

    public void deleteRecord(final ScreenRecord record) {


        Thread thread = new Thread() {
            @Override
            public void run() {

                record.delete();
                super.run();
            }
        };
        thread.start();
    }
}
