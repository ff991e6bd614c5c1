/*
 * A plain stand-in for the Facebook SDK 3 UiLifecycleHelper: makes sure there is an active
 * Session, keeps the status callback registered on it while resumed, and hands activity results to
 * it. Facebook dialog calls (FacebookDialog.present) never happen here, since the Facebook app is
 * never present, so the dialog callback is never called.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * The saved bundle is ignored, unlike the real helper, which restores a saved session.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session(mActivity));
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && mCallback != null) {
            session.addCallback(mCallback);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && mCallback != null) {
            session.removeCallback(mCallback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
    }

    /**
     * Stores nothing, unlike the real helper.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
