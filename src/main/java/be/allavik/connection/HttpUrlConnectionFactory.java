package be.allavik.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An HTTP GET of one URL through the platform's own connection, so the system proxy and trust
 * settings apply.
 */
public class HttpUrlConnectionFactory implements ConnectionFactory {

    private static final int TIMEOUT_MS = 30000;

    private final String url;

    public HttpUrlConnectionFactory(String url) {
        this.url = url;
    }

    /**
     * Opens a new request on every call. An answer of 400 or above, or no answer within the
     * timeout, throws an IOException.
     */
    @Override
    public InputStream getData() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection.getInputStream();
    }
}
