/*
 * Stand-in for Facebook's app-events logger (an analytics service, not rebuilt here): nothing is
 * logged or sent.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
    }
}
