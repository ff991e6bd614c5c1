/*
 * A plain stand-in for the LinkedIn SDK's AccessToken: the token of a signed-in LinkedIn session.
 */
package com.linkedin.platform;

public class AccessToken {

    private final String mValue;

    public AccessToken(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
