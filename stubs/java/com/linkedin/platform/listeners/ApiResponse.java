/*
 * A plain stand-in for the LinkedIn SDK's ApiResponse: the JSON a LinkedIn API call answered.
 */
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject mData;

    public ApiResponse(JSONObject data) {
        mData = data;
    }

    public JSONObject getResponseDataAsJson() {
        return mData;
    }
}
