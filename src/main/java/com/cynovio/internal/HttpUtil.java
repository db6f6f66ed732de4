/*
 * Sends one form POST and reads the whole response into memory, opening and disconnecting a new
 * connection on each call.
 */
package com.cynovio.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {

    /**
     * POSTs the form key=values (values URL-encoded as UTF-8; no body when values is null).
     * @return the response body
     * @throws IOException on a connection error or a non-200 status
     */
    public static byte[] post(String url, String key, String values) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Connecting and reading each time out after 15 seconds, which surfaces as an
            // IOException.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (values != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // Only the value is URL-encoded, not the key: key "data" with values "a b&c" sends
                // data=a+b%26c.
                out.write((key + "=" + URLEncoder.encode(values, "UTF-8")).getBytes("UTF-8"));
                out.close();
            }
            // A non-200 status throws before the body is read, so callers get either the bytes or
            // an exception.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + conn.getResponseCode() + ", URL = " + url);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            in.close();
            return body.toByteArray();
        } finally {
            // Runs after success and after every exception.
            conn.disconnect();
        }
    }
}
