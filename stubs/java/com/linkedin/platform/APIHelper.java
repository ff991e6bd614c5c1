/*
 * A plain stand-in for the LinkedIn SDK's APIHelper, for the profile request only: it answers, on
 * the main thread, with the profile of the signed-in account (handed through
 * LISessionManager.setTestAccount), whatever fields the URL asks for; with no valid session, with
 * an error.
 */
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

public class APIHelper {

    private static APIHelper sInstance;

    public static APIHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new APIHelper();
        }
        return sInstance;
    }

    public void getRequest(Context context, String url, final ApiListener apiListener) {
        final LISession session = LISessionManager.getInstance(context).getSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session.isValid()) {
                    // The url goes unused in this stub; the LinkedIn SDK's APIHelper sends a GET
                    // request to it.
                    apiListener.onApiSuccess(new ApiResponse(session.getProfile()));
                } else {
                    apiListener.onApiError(new LIApiError("Not signed in to LinkedIn"));
                }
            }
        });
    }
}
