// Stand-in for afinal's net.tsz.afinal.http.HttpHandler (afinal 0.5 jar; no reachable registry serves it).
// One request, run on a background thread by FinalHttp: HttpURLConnection, with the callbacks posted to the main thread.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Unlike afinal's HttpHandler, an AsyncTask driving Apache HttpClient, this stub is a plain
 * Runnable over HttpURLConnection, run by FinalHttp's executor. A request with no target is always
 * a POST, a download is a plain GET, and any status of 300 or more goes to onFailure with that
 * status as errorNo.
 */
public class HttpHandler<T> implements Runnable {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String url;
    private final Map<String, String> headers;
    private final int timeout;
    private final AjaxParams params;
    private final File target;
    private final AjaxCallBack<T> callBack;

    /** params null and target set: a GET saved to target (the result is the File); else a POST whose result is the body String. */
    public HttpHandler(String url, Map<String, String> headers, int timeout, AjaxParams params, File target,
                       AjaxCallBack<T> callBack) {
        this.url = url;
        this.headers = headers;
        this.timeout = timeout;
        this.params = params;
        this.target = target;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (target == null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                AjaxParams p = params != null ? params : new AjaxParams();
                conn.setRequestProperty("Content-Type", p.getContentType());
                OutputStream out = conn.getOutputStream();
                try {
                    p.writeTo(out);
                } finally {
                    out.close();
                }
            }
            final int status = conn.getResponseCode();
            if (status >= 300) {
                final String msg = "response status error code:" + status;
                final IOException e = new IOException(status + " " + conn.getResponseMessage());
                main.post(new Runnable() {
                    public void run() {
                        callBack.onFailure(e, status, msg);
                    }
                });
                return;
            }
            final long count = conn.getContentLength();
            OutputStream out = target == null ? new ByteArrayOutputStream() : openTarget();
            InputStream in = conn.getInputStream();
            long current = 0, last = 0;
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - last >= 1000) {
                        last = now;
                        loading(count, current);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            loading(count, current);
            final Object result = target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : target;
            main.post(new Runnable() {
                @SuppressWarnings("unchecked")
                public void run() {
                    callBack.onSuccess((T) result);
                }
            });
        } catch (final Exception e) {
            main.post(new Runnable() {
                public void run() {
                    callBack.onFailure(e, 0, e.getMessage());
                }
            });
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private OutputStream openTarget() throws IOException {
        File dir = target.getParentFile();
        if (dir != null) dir.mkdirs();
        return new FileOutputStream(target);
    }

    private void loading(final long count, final long current) {
        main.post(new Runnable() {
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }
}
