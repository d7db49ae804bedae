/*
 * Stand-in for the Facebook SDK 3 (a sign-in service and its Graph API, which can't be reached
 * here): sessions open at once, requested permissions are granted, and a request is not sent but
 * kept, and answered on the main thread.
 */
package com.facebook;

public class Response {
    private final Request mRequest;
    private final FacebookRequestError mError;

    Response(Request request, FacebookRequestError error) {
        mRequest = request;
        mError = error;
    }

    /** The Graph API's error, or null when the request succeeded. */
    public FacebookRequestError getError() {
        return mError;
    }

    public Request getRequest() {
        return mRequest;
    }
}
