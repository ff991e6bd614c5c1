/*
 * A plain stand-in for the Facebook SDK 3 FacebookException: an error reported by the Facebook
 * stand-ins.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
