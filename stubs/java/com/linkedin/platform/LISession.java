/*
 * A plain stand-in for the LinkedIn SDK's LISession: the signed-in account's token, and the
 * profile APIHelper answers with; empty (not valid) until a login succeeds.
 */
package com.linkedin.platform;

import org.json.JSONObject;

public class LISession {

    private AccessToken mAccessToken;
    private JSONObject mProfile;

    LISession() {
    }

    void set(AccessToken accessToken, JSONObject profile) {
        mAccessToken = accessToken;
        mProfile = profile;
    }

    JSONObject getProfile() {
        return mProfile;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public boolean isValid() {
        return mAccessToken != null;
    }
}
