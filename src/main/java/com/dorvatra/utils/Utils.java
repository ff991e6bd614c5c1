package com.dorvatra.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dorvatra.activities.LoginActivity;
import com.dorvatra.ws.DorvaTraWS;

/**
 * Static helpers shared by the screens: checks, error display, session end and share intents.
 */
public final class Utils {

    /********************************************************
     *
     *  CONSTANTS VALUES
     *
     ********************************************************/
    public static final String TAG = "Utils";

    /********************************************************
     *
     *  CHECKS
     *
     ********************************************************/

    /**
     * Null or empty text is not a valid address.
     */
    public static boolean isEmailAddressValid(CharSequence email) {
        // The empty check comes first: the matcher is not given null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Null or empty text is not a valid URL.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    /********************************************************
     *
     *  SERVER ANSWERS
     *
     ********************************************************/

    /**
     * Shows the error message of a refused answer in a long Toast, or its error code when it has
     * no message.
     */
    public static void displayErrorMessage(Context context, String content) {
        String message = DorvaTraWS.getErrorMessage(content);
        if (TextUtils.isEmpty(message)) {
            message = DorvaTraWS.getErrorCode(content);
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Forgets the stored token and password, marks the user as logged out and opens the login
     * screen on a new task, so Back does not return to a screen of the closed session.
     */
    public static void logoutAndRedirectUserToLoginActivity(Context context) {
        // Removed before the login screen starts, so it finds the user already logged out.
        PreferencesUtils.remove(context, Constants.PREFS, Constants.PREF_TOKEN);
        PreferencesUtils.remove(context, Constants.PREFS, Constants.PREF_PASSWORD);
        PreferencesUtils.writeBoolean(context, Constants.PREFS, Constants.PREF_IS_CONNECTED, false);

        Intent intent = new Intent(context, LoginActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; NEW_TASK also lets a non-Activity context
        // start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /********************************************************
     *
     *  SHARE
     *
     ********************************************************/

    /**
     * Lets the user pick an SMS app, with the number and the message filled in.
     */
    public static void sendSMSViaIntentChooser(Context context, String phoneNumber, String message) {
        // Only apps handling the "smsto:" scheme are offered; the number is put into the URI as
        // given.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        // "sms_body" is the extra SMS apps read the text from; there is no platform constant for
        // it.
        intent.putExtra("sms_body", message);
        context.startActivity(Intent.createChooser(intent, "Choose an SMS app :"));
    }

    /**
     * Lets the user pick a mail app, with the address, the subject and the body filled in.
     */
    public static void sendEmail(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of addresses, even for a single one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // This type limits the chooser to mail apps.
        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, "Choose an email provider :"));
    }
}
