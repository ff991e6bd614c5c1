/*
 * A plain stand-in for the Facebook SDK 3 Request, for the "me" request only: it answers, on the
 * main thread, with the account the session signed in (handed through Session.setTestAccount), or
 * with a null user and an error when the session is not open.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

    private final Session mSession;
    private final GraphUserCallback mCallback;

    public interface GraphUserCallback {
        public void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Unlike the real Request, this never calls the Graph API; it answers from the handed account.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSession.isOpened()) {
                    GraphUser user = GraphObject.Factory.create(mSession.getUser(), GraphUser.class);
                    mCallback.onCompleted(user, new Response(user, null));
                } else {
                    mCallback.onCompleted(null, new Response(null, new FacebookException("Session is not open")));
                }
            }
        });
    }
}
