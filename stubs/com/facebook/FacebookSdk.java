/*
 * Stand-in for the Facebook SDK (an analytics and ad service, not rebuilt here): initialising it
 * does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
