// Plain stand-in for Android's AndroidHttpClient, which the Android 15 classes lack: it hands
// requests on to an Apache HttpClient 4.5 client with the given user agent.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent).build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /** Frees the connections. A failure to close is ignored: the caller could do nothing about it. */
    public void close() {
        try {
            client.close();
        } catch (IOException e) {
            // Nothing left to free.
        }
    }
}
