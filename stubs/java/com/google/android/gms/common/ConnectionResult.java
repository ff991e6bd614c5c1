/*
 * A plain stand-in for Google Play Services' ConnectionResult: why a GoogleApiClient did not
 * connect. SIGN_IN_REQUIRED has a resolution: the account chooser, started for a result (an intent
 * with action SIGN_IN_ACTION); after it the app connects again.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;

    public static final String SIGN_IN_ACTION = "com.google.android.gms.SIGN_IN";

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    /**
     * Starts SIGN_IN_ACTION directly; Play Services sends the resolution's PendingIntent.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(SIGN_IN_ACTION), requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + "}";
    }
}
