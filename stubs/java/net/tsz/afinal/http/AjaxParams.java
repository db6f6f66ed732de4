// Stand-in for afinal's net.tsz.afinal.http.AjaxParams (afinal 0.5 jar; no reachable registry serves it).
// Request parameters: sent form-encoded (UTF-8), or as multipart/form-data when a file is held.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike afinal's class, which hands an Apache HttpClient entity to the request, this stub writes
 * the body itself. It uses UTF-8 form encoding, or, once any file is held, multipart with all text
 * parts before the file parts.
 */
public class AjaxParams {

    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private final String boundary = "----AjaxParams" + System.nanoTime();

    /** A null key or value is ignored. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    String getContentType() {
        return fileParams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + boundary;
    }

    void writeTo(OutputStream out) throws IOException {
        if (fileParams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : urlParams.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            out.write(sb.toString().getBytes("UTF-8"));
            return;
        }
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
        }
        byte[] buf = new byte[8192];
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(e.getValue());
            try {
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        for (String key : fileParams.keySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(key).append("=FILE");
        }
        return sb.toString();
    }
}
