/*
 * A plain stand-in for the Facebook SDK 3 Response: what a Request answered, the user or an error.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Response {

    private final GraphUser mGraphObject;
    private final FacebookException mError;

    Response(GraphUser graphObject, FacebookException error) {
        mGraphObject = graphObject;
        mError = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + mGraphObject + ", error: " + mError + "}";
    }
}
