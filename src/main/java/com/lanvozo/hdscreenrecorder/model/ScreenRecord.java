/*
 * Represents one saved screen recording on disk and builds such records from a folder listing. The
 * path constructor reads the name and size from the file. Only when the name, after
 * Utilities.removeExtention, splits into exactly two pieces on underscores does it also set the
 * start time from the second piece, the duration from Utilities.getDuration and the format from
 * the upper-cased extension. loadAllRecorder runs that constructor on every file whose name begins
 * with "vdgrecord_" and keeps only records whose start time and duration both came out nonzero.
 * toString yields that same prefix plus the start time.
 */
package com.lanvozo.hdscreenrecorder.model;

import android.content.Context;
import android.util.Log;

import com.lanvozo.hdscreenrecorder.ulti.StorageMananger;
import com.lanvozo.hdscreenrecorder.ulti.Utilities;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ScreenRecord implements Serializable {
    private String mFormat;
    private long mDuration;
    private long mStartTime;
    private String mName;
    private String mPath;

    private float mSize;

    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    @Override
    public String toString() {
        return "vdgrecord_" + mStartTime;
    }

    public ScreenRecord(long startTime) {
        this.mStartTime = startTime;
    }

    public ScreenRecord(String path, Context context) {
        File file = new File(path);
        String filename = file.getName();
        mName = filename;

        // size in megabytes
        mSize = file.length() / 1000000f;

        String[] arrayPath = Utilities.removeExtention(filename).split("_");

        // Any other piece count leaves start time and duration at 0 and the format null, so
        // loadAllRecorder drops the record.
        if (arrayPath.length == 2) {
            try {
                mStartTime = Long.valueOf(arrayPath[1]);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();

                Log.v("debug", "arrayPath=" + arrayPath[1] + "--" + arrayPath.length + "--" + arrayPath[1].substring(0, Math.min(13, arrayPath[1].length())));
                // The fallback keeps the first 13 characters, so "1500000000000abc" gives
                // 1500000000000; if those characters still are not a number, the exception leaves
                // the constructor.
                if (arrayPath[1].length() > 13) {
                    mStartTime = Long.valueOf(arrayPath[1].substring(0, 13));
                }
            }
            mDuration = Long.parseLong(Utilities.getDuration(path));
            String[] filenameArray = filename.split("\\.");
            // This is the text after the last dot; a name without a dot yields the whole name.
            String extension = filenameArray[filenameArray.length - 1];

            setFormat(extension.toUpperCase());
        }
        mPath = path;
    }

    public static ArrayList<ScreenRecord> loadAllRecorder(String path, Context mContext) {
        ArrayList<ScreenRecord> listCallRecord = new ArrayList<>();
        File f = new File(path);

        File[] file = f.listFiles();

        // listFiles returns null when the path is not a readable directory, so both that case and
        // an empty folder give an empty list.
        if (file == null || file.length == 0) {
            return listCallRecord;
        }
        Log.d("Files", "Size: " + file.length);
        for (int i = 0; i < file.length; i++) {
            if (file[i].getName().startsWith("vdgrecord_")) {
                ScreenRecord record = new ScreenRecord(file[i].getPath(), mContext);
                if (record.getStartTime() != 0 && record.getDuration() != 0) {
                    listCallRecord.add(record);
                }
            }
        }

        return listCallRecord;
    }

    public void delete() {
        StorageMananger.deleteFile(mPath);
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String mFormat) {
        this.mFormat = mFormat;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public float getSize() {
        return mSize;
    }

    public void setSize(float mSize) {
        this.mSize = mSize;
    }


}
