/*
 * Stand-in for the Facebook SDK 3 (a sign-in service and its Graph API, which can't be reached
 * here): sessions open at once, requested permissions are granted, and a request is not sent but
 * kept, and answered on the main thread (with an error when a test asks for one).
 */
package com.facebook;

import android.os.Bundle;

public class Request {
    private static Request sLastExecuted;
    private static String sNextError;

    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mGraphPath = graphPath;
        mParameters = parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    /** The request that was executed last, as it would have been sent; null before any. */
    public static Request getLastExecuted() {
        return sLastExecuted;
    }

    /** Makes the next request that is executed fail, answered with the Graph API's message. */
    public static void failNext(String errorMessage) {
        sNextError = errorMessage;
    }

    public String getGraphPath() {
        return mGraphPath;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public HttpMethod getHttpMethod() {
        return mHttpMethod;
    }

    Response execute() {
        sLastExecuted = this;
        FacebookRequestError error = sNextError == null ? null : new FacebookRequestError(sNextError);
        sNextError = null;
        return new Response(this, error);
    }

    Callback getCallback() {
        return mCallback;
    }
}
