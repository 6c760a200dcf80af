/*
 * Stand-in for a Google Analytics tracker (an analytics service, not rebuilt here): nothing is
 * tracked.
 */
package com.google.android.gms.analytics;

public class Tracker {
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }
}
