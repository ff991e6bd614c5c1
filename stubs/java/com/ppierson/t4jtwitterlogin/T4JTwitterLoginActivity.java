/*
 * A plain stand-in for the T4J Twitter login screen. It signs in nobody by itself: it finishes at
 * once, with result code 1 and the access token (extra "extra_access_token_twitter") of the
 * twitter4j account handed through setTestAccount, or RESULT_CANCELED when none was handed.
 * isConnected tells whether the app has stored a token (preferences "twitter_oauth", key
 * "oauth_access_token").
 */
package com.ppierson.t4jtwitterlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class T4JTwitterLoginActivity extends Activity {

    private static Twitter sTestAccount;
    private static String sId;

    /**
     * Test hook: the signed-in twitter4j client (with its access token) that logins give and that
     * T4JTwitterFunctions posts through; null for none.
     */
    public static void setTestAccount(Twitter account) {
        sTestAccount = account;
    }

    static Twitter getTestAccount() {
        return sTestAccount;
    }

    public static boolean isConnected(Context context) {
        return context.getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE).contains("oauth_access_token");
    }

    /** The user id of the last login, or null. */
    public static String getID() {
        return sId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (sTestAccount != null) {
            try {
                AccessToken token = sTestAccount.getOAuthAccessToken();
                sId = String.valueOf(token.getUserId());
                setResult(1, new Intent().putExtra("extra_access_token_twitter", token));
            } catch (TwitterException e) {
                // No access token: the login fails.
            }
        }
        finish();
    }
}
