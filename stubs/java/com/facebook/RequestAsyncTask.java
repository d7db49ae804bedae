/*
 * Stand-in for the Facebook SDK 3 (a sign-in service and its Graph API, which can't be reached
 * here): sessions open at once, requested permissions are granted, and a request is not sent but
 * kept, and answered on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class RequestAsyncTask {
    private final Request[] mRequests;

    public RequestAsyncTask(Request... requests) {
        mRequests = requests;
    }

    /** Answers each request on the main thread, through its callback. */
    public RequestAsyncTask execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Request request : mRequests) {
                    Response response = request.execute();
                    if (request.getCallback() != null) {
                        request.getCallback().onCompleted(response);
                    }
                }
            }
        });
        return this;
    }
}
