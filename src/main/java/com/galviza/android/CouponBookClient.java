package com.galviza.android;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;

/**
 * Talks to the channel server for the coupon book, with URLs relative to the server's address.
 */
public class CouponBookClient {
    private static final AsyncHttpClient sClient = new AsyncHttpClient();

    /**
     * The client holds a response handler only weakly, so that its answer could be lost: each
     * request's handler is kept here until the request finishes.
     */
    private static final Set<AsyncHttpResponseHandler> sPending = new HashSet<AsyncHttpResponseHandler>();

    /**
     * The channel server's address, ending in a slash: the system property channel.url when set.
     */
    public static String getBaseUrl() {
        return System.getProperty("channel.url", "https://channel.vendor.example/");
    }

    public static void get(String url, RequestParams params, final AsyncHttpResponseHandler handler) {
        AsyncHttpResponseHandler kept = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                handler.onSuccess(statusCode, headers, body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                handler.onFailure(statusCode, headers, body, error);
            }

            @Override
            public void onFinish() {
                sPending.remove(this);
            }
        };
        sPending.add(kept);
        sClient.get(getBaseUrl() + url, params, kept);
    }
}
