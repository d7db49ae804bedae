package com.galviza.android;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Talks to the channel server for the coupon book, with URLs relative to the server's address.
 */
public class CouponBookClient {
    private static final AsyncHttpClient sClient = new AsyncHttpClient();

    /**
     * The channel server's address, ending in a slash: the system property channel.url when set.
     */
    public static String getBaseUrl() {
        return System.getProperty("channel.url", "https://channel.vendor.example/");
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        sClient.get(getBaseUrl() + url, params, handler);
    }
}
