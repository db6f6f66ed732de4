// Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal 0.5 jar; no reachable registry serves it).
// Real HTTP on a background executor, callbacks on the main thread. When the system property
// afinal.base.url is set (e.g. "http://127.0.0.1:8080"), each request's scheme, host and port are replaced by it.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp");
            t.setDaemon(true);
            return t;
        }
    });

    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();

    private final Map<String, String> headers = new HashMap<>();
    private int timeout = 10 * 1000;

    public void addHeader(String header, String value) {
        headers.put(header, value);
    }

    /** Connect and read timeout in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Posts params; the callback gets the response body as a String. */
    @SuppressWarnings("unchecked")
    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        start(url, params, null, (AjaxCallBack<Object>) callBack);
    }

    /** GETs url into the file target; the callback gets that File. */
    public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
        return start(url, null, new File(target), callBack);
    }

    private <T> HttpHandler<T> start(String url, AjaxParams params, File target, AjaxCallBack<T> callBack) {
        callBack.onStart();
        final HttpHandler<T> handler = new HttpHandler<>(rewriteUrl(url), new HashMap<>(headers), timeout, params, target, callBack);
        IN_FLIGHT.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    handler.run();
                } finally {
                    IN_FLIGHT.decrementAndGet();
                }
            }
        });
        return handler;
    }

    /** Requests whose answer has not yet been posted to the main thread (lets a run wait for the app's calls). */
    public static int requestsInFlight() {
        return IN_FLIGHT.get();
    }

    /** url with its scheme://host:port replaced by the afinal.base.url property when set; path and query kept. */
    public static String rewriteUrl(String url) {
        String base = System.getProperty("afinal.base.url");
        int s = url == null ? -1 : url.indexOf("://");
        if (base == null || base.isEmpty() || s < 0) {
            return url;
        }
        int end = s + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) end++;
        String rest = url.substring(end);
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + (rest.isEmpty() || rest.charAt(0) == '/' ? rest : "/" + rest);
    }
}
