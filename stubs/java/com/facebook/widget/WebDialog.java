/*
 * A plain stand-in for the Facebook SDK 3 WebDialog feed dialog (post a story). It shows nothing:
 * show() answers on the main thread with the post handed through setTestPostId, as the values
 * {"post_id": id}; with none handed, the post is cancelled (FacebookOperationCanceledException).
 */
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {

    private static String sTestPostId;

    private final OnCompleteListener mListener;

    public interface OnCompleteListener {
        public void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {

        private OnCompleteListener mListener;

        public FeedDialogBuilder(Activity activity, Session session, Bundle parameters) {
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mListener);
        }
    }

    /** Test hook: the id of the post the next feed dialog publishes; null for none (cancel). */
    public static void setTestPostId(String postId) {
        sTestPostId = postId;
    }

    private WebDialog(OnCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Shows no page, unlike the SDK: on the main thread the listener gets the preset post id, or a
     * cancel.
     */
    public void show() {
        final String postId = sTestPostId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (postId != null) {
                    Bundle values = new Bundle();
                    values.putString("post_id", postId);
                    mListener.onComplete(values, null);
                } else {
                    mListener.onComplete(new Bundle(), new FacebookOperationCanceledException("Publish cancelled"));
                }
            }
        });
    }
}
