// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal 0.5 jar; no reachable registry serves it).
// The request's callbacks; FinalHttp calls them on the main thread. T is String for post, File for download.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Called before the request starts. */
    public void onStart() {
    }

    /** count: the whole length (-1 when unknown), current: the bytes read so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo: the HTTP status code for an error answer, 0 for an I/O error. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
