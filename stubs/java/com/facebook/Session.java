/*
 * A plain stand-in for the Facebook SDK 3 Session. It signs in nobody by itself: opening starts
 * the login screen for a result (an intent with action LOGIN_ACTION, request code 64206 unless set),
 * and when that result comes back RESULT_OK the session opens with the account handed through
 * setTestAccount. With no account handed, or any other result, it closes as a failed login
 * (CLOSED_LOGIN_FAILED).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final int DEFAULT_REQUEST_CODE = 64206;

    private static Session sActiveSession;
    private static String sTestAccessToken;
    private static JSONObject sTestUser;

    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private SessionState mState = SessionState.CREATED;
    private int mRequestCode;
    private String mAccessToken;
    private JSONObject mUser;

    public interface StatusCallback {
        public void call(Session session, SessionState state, Exception exception);
    }

    /** What openForRead needs: who starts the login screen, the callback and the request code. */
    public static class OpenRequest {
        private final Fragment mFragment;
        private StatusCallback mCallback;
        private int mRequestCode = DEFAULT_REQUEST_CODE;

        public OpenRequest(Fragment fragment) {
            mFragment = fragment;
        }

        /** The permissions are not checked: the handed account answers as it is. */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        public OpenRequest setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }
    }

    /**
     * Test hook: the account the next login signs in, as its access token and the Graph API "me"
     * object (e.g. first_name, last_name, email, location {name}); null for none.
     */
    public static void setTestAccount(String accessToken, JSONObject user) {
        sTestAccessToken = accessToken;
        sTestUser = user;
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * The previous active session is not closed here, unlike the real SDK.
     */
    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * allowLoginUI is ignored, so the login screen always starts; the real SDK may return null
     * without opening.
     */
    public static Session openActiveSession(Activity activity, Fragment fragment, boolean allowLoginUI,
            StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(fragment).setCallback(callback));
        return session;
    }

    /**
     * No check that the session is new; the real SDK throws when reopening an opened session.
     */
    public void openForRead(OpenRequest openRequest) {
        if (openRequest.mCallback != null) {
            addCallback(openRequest.mCallback);
        }
        mRequestCode = openRequest.mRequestCode;
        setState(SessionState.OPENING, null);
        openRequest.mFragment.startActivityForResult(new Intent(LOGIN_ACTION), mRequestCode);
    }

    /** Takes the login screen's result; false when it is not the result this session waits for. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mState != SessionState.OPENING || requestCode != mRequestCode) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && sTestUser != null) {
            mAccessToken = sTestAccessToken;
            mUser = sTestUser;
            setState(SessionState.OPENED, null);
        } else if (resultCode == Activity.RESULT_OK) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No Facebook account signed in"));
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Login cancelled"));
        }
        return true;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** The signed-in account's "me" object, for Request; null until opened. */
    JSONObject getUser() {
        return mUser;
    }

    void addCallback(StatusCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    void removeCallback(StatusCallback callback) {
        mCallbacks.remove(callback);
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks)) {
            callback.call(this, state, exception);
        }
    }
}
