/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android no longer ships: a small
 * replacement that hands each request on to Apache httpclient 4.5.
 */
package android.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
    private final DefaultHttpClient mClient = new DefaultHttpClient();

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
        HttpConnectionParams.setConnectionTimeout(mClient.getParams(), 20000);
        HttpConnectionParams.setSoTimeout(mClient.getParams(), 20000);
    }

    /**
     * The context is ignored here; the platform's newInstance uses it for an SSL session cache.
     */
    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        mClient.getConnectionManager().shutdown();
    }
}
