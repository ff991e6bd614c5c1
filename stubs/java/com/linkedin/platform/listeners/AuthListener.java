/*
 * A plain stand-in for the LinkedIn SDK's AuthListener: the outcome of a LinkedIn sign-in.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {

    public void onAuthSuccess();

    public void onAuthError(LIAuthError error);
}
