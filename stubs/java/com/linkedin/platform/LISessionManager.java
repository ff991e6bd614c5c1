/*
 * A plain stand-in for the LinkedIn SDK's LISessionManager. It signs in nobody by itself: init()
 * starts the LinkedIn authorisation screen for a result (an intent with action AUTHORIZE_ACTION,
 * request code AUTH_REQUEST_CODE), and when that result comes back RESULT_OK the session takes the
 * account handed through setTestAccount and onAuthSuccess is called. With no account handed, or
 * any other result, onAuthError is called and the session stays empty.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONObject;

public class LISessionManager {

    public static final String AUTHORIZE_ACTION = "com.linkedin.android.auth.AUTHORIZE_APP";
    public static final int AUTH_REQUEST_CODE = 3672;

    private static LISessionManager sInstance;
    private static String sTestAccessToken;
    private static JSONObject sTestProfile;

    private final LISession mSession = new LISession();
    private AuthListener mAuthListener;

    /**
     * Test hook: the account the next authorisation signs in, as its access token and its profile,
     * the JSON the people API gives (firstName, lastName, emailAddress, publicProfileUrl,
     * pictureUrl...); null for none.
     */
    public static void setTestAccount(String accessToken, JSONObject profile) {
        sTestAccessToken = accessToken;
        sTestProfile = profile;
    }

    public static LISessionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LISessionManager();
        }
        return sInstance;
    }

    public void init(Activity activity, Scope scope, AuthListener callback, boolean showGoToAppStoreDialog) {
        mAuthListener = callback;
        // The scope and the app-store flag go unused in this stub; the LinkedIn SDK hands the
        // scope to the LinkedIn app it starts.
        activity.startActivityForResult(new Intent(AUTHORIZE_ACTION), AUTH_REQUEST_CODE);
    }

    /** Takes the authorisation screen's result; other results are ignored. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTH_REQUEST_CODE || mAuthListener == null) {
            return;
        }
        AuthListener listener = mAuthListener;
        mAuthListener = null;
        if (resultCode == Activity.RESULT_OK && sTestAccessToken != null) {
            mSession.set(new AccessToken(sTestAccessToken), sTestProfile);
            listener.onAuthSuccess();
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onAuthError(new LIAuthError("No LinkedIn account signed in"));
        } else {
            listener.onAuthError(new LIAuthError("User cancelled"));
        }
    }

    public LISession getSession() {
        return mSession;
    }

    public void clearSession() {
        mSession.set(null, null);
    }
}
