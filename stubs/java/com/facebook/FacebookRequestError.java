/*
 * Stand-in for the Facebook SDK 3 (a sign-in service and its Graph API, which can't be reached
 * here): sessions open at once, requested permissions are granted, and a request is not sent but
 * kept, and answered on the main thread.
 */
package com.facebook;

public class FacebookRequestError {
    private final String mErrorMessage;

    FacebookRequestError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
