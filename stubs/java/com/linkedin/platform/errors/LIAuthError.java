/*
 * A plain stand-in for the LinkedIn SDK's LIAuthError: why a LinkedIn sign-in failed.
 */
package com.linkedin.platform.errors;

public class LIAuthError {

    private final String mMessage;

    public LIAuthError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
