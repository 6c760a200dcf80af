package com.lanvozo.hdscreenrecorder.ulti;

import android.graphics.Point;

import java.util.Comparator;

/**
 * Orders sizes largest area first, so the full screen size stays at index 0.
 */
public class PointCompare implements Comparator<Point> {
    @Override
    public int compare(Point lhs, Point rhs) {
        return Long.compare((long) rhs.x * rhs.y, (long) lhs.x * lhs.y);
    }
}
