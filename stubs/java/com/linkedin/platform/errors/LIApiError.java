/*
 * A plain stand-in for the LinkedIn SDK's LIApiError: why a LinkedIn API call failed.
 */
package com.linkedin.platform.errors;

public class LIApiError extends Exception {

    public LIApiError(String message) {
        super(message);
    }
}
