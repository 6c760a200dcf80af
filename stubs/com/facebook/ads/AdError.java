/*
 * Stand-in for Facebook Audience Network's AdError (an ad service, not rebuilt here).
 */
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    private final int mErrorCode;

    public AdError(int errorCode) {
        mErrorCode = errorCode;
    }
}
