/*
 * Runs one blocking HttpURLConnection request on the calling thread and reports through the
 * ResponseCallback. A 2xx code passes the full body to onSuccess; other codes and exceptions go to
 * onFailure with a short message. The connection is disconnected on every path.
 */
package com.leo.platformlib.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Synchronous HTTP requests: a 2xx body goes to onSuccess, anything else to onFailure.
 */
public class HttpClient {
    private static final int DEFAULT_TIMEOUT = 15000;

    public static void request(String method, String url, int timeoutMs, Map<String, String> headers,
                               byte[] body, ResponseCallback callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Upper-cased with Locale.US, so "post" becomes "POST" whatever the default locale is.
            connection.setRequestMethod(method.toUpperCase(Locale.US));
            // A zero or negative timeout means the 15000 ms default, for both connect and read.
            connection.setConnectTimeout(timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT);
            connection.setReadTimeout(timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // setDoOutput must come before getOutputStream; a null body sends nothing.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Example: 204 gives 2 and succeeds with an empty body; 404 gives 4 and calls
            // onFailure("http 404").
            if (code / 100 != 2) {
                callback.onFailure("http " + code);
                return;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Reads 8 KB at a time into memory, so the whole body is held before onSuccess
                // runs.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data.write(buffer, 0, n);
                }
            }
            callback.onSuccess(data.toByteArray());
        } catch (Exception e) {
            // Any exception, including one thrown from onSuccess, is reported through its
            // toString.
            callback.onFailure(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ResponseCallback {
        void onSuccess(byte[] data);

        void onFailure(String msg);
    }
}
