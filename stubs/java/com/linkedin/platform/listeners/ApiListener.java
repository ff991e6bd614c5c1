/*
 * A plain stand-in for the LinkedIn SDK's ApiListener: the answer of a LinkedIn API call.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {

    public void onApiSuccess(ApiResponse apiResponse);

    public void onApiError(LIApiError error);
}
