/*
 * A plain stand-in for Google Play Services' GoogleApiClient, for Google+ sign-in. It signs in
 * nobody by itself: connect() answers on the main thread, onConnected when an account was handed
 * through Plus.setTestAccount, otherwise onConnectionFailed with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a three-state connection flag that connect, disconnect, isConnected and isConnecting
 * share, and calls the listener lists handed over by the Builder.
 */
public class GoogleApiClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private int mState = DISCONNECTED;

    public interface ConnectionCallbacks {
        public void onConnected(Bundle connectionHint);

        public void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        public void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        /** Only the Google+ API exists here: the API and its options are not checked. */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(Object scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mConnectionCallbacks, mFailedListeners);
        }
    }

    private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks,
            List<OnConnectionFailedListener> failedListeners) {
        mConnectionCallbacks = connectionCallbacks;
        mFailedListeners = failedListeners;
    }

    public void connect() {
        // Unlike the real client, which does nothing when connect() is called while connected or
        // connecting, this stub always posts a new attempt, so repeated calls fire the listeners
        // again.
        mState = CONNECTING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() made meanwhile cancels this connection.
                if (mState != CONNECTING) {
                    return;
                }
                if (Plus.getTestPerson() != null) {
                    mState = CONNECTED;
                    for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    mState = DISCONNECTED;
                    for (OnConnectionFailedListener listener : mFailedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                    }
                }
            }
        });
    }

    public void disconnect() {
        mState = DISCONNECTED;
    }

    public boolean isConnected() {
        return mState == CONNECTED;
    }

    public boolean isConnecting() {
        return mState == CONNECTING;
    }
}
