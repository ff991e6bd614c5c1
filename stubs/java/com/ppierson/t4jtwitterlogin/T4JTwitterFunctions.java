/*
 * A plain stand-in for the T4J Twitter helpers: postToTwitter posts the tweet, on a background
 * thread, through the twitter4j account handed to T4JTwitterLoginActivity.setTestAccount, and
 * answers on the main thread whether it was posted; with no account handed it answers false.
 */
package com.ppierson.t4jtwitterlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class T4JTwitterFunctions {

    public interface TwitterPostResponse {
        public void OnResult(Boolean success);
    }

    /** The consumer key and secret are those of the handed account's client. */
    public static void postToTwitter(Context context, Activity activity, String consumerKey, String consumerSecret,
            final String message, final TwitterPostResponse postResponse) {
        final Twitter account = T4JTwitterLoginActivity.getTestAccount();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean posted = false;
                if (account != null) {
                    try {
                        account.updateStatus(message);
                        posted = true;
                    } catch (TwitterException e) {
                        // Not posted.
                    }
                }
                final boolean success = posted;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        postResponse.OnResult(success);
                    }
                });
            }
        }).start();
    }
}
