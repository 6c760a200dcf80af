package com.lanvozo.hdscreenrecorder.ulti;

import com.lanvozo.hdscreenrecorder.model.ScreenRecord;

import java.util.Comparator;

/**
 * Orders recordings newest first by start time.
 */
public class CallRecordCompare implements Comparator<ScreenRecord> {
    @Override
    public int compare(ScreenRecord lhs, ScreenRecord rhs) {
        return Long.compare(rhs.getStartTime(), lhs.getStartTime());
    }
}
