/*
 * Streams one HTTP download to a file on a background thread and relays its progress as messages.
 * run, on the pool thread, packs each stage into a Message through send, and handleMessage, on the
 * main looper, unpacks it into the matching listener call. getInstance is the only way to build
 * one and queues it at once, so callers always hold a task that is already running.
 */
package com.cynovio.internal.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynovio.internal.DownloadListener;
import com.cynovio.thread.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL on a pool thread and reports each stage to the listener on the main thread:
 * onPrepare(url), onStart(totalSize), onUpdate(totalSize, downloadSize) whenever the percent
 * changes, then onSuccess(downloadSize, filePath) or onFailure(error, httpCode or -1), and
 * always onFinish. totalSize is -1 when the server does not send it.
 */
public class DownloadTasker implements Runnable, Handler.Callback {

    /**
     * These are the message codes; handleMessage treats any code other than the first five as
     * FINISH.
     */
    private static final int PREPARE = 0, START = 1, UPDATE = 2, SUCCESS = 3, FAILURE = 4, FINISH = 5;

    private final String mUrl;
    private final String mSavePath;
    private final DownloadListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private DownloadTasker(String url, String savePath, DownloadListener listener) {
        mUrl = url;
        mSavePath = savePath;
        mListener = listener;
    }

    /**
     * Starts the download.
     * @param savePath a folder (the file keeps the URL's file name) or the target file
     */
    public static DownloadTasker getInstance(String url, String savePath, DownloadListener listener) {
        DownloadTasker tasker = new DownloadTasker(url, savePath, listener);
        ThreadPoolUtils.execute(tasker);
        return tasker;
    }

    @Override
    public void run() {
        send(PREPARE, 0, 0, null);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        int code = -1;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // code stays -1 if the request fails before a status arrives; after that, any later
            // failure reports the real status.
            code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + ", URL = " + mUrl);
            int total = conn.getContentLength();
            send(START, total, 0, null);
            File file = new File(mSavePath);
            // A folder path gets the last segment of the final URL path as the file name, or
            // "download" when that path has no name, such as "/".
            if (file.isDirectory()) {
                String name = new File(conn.getURL().getPath()).getName();
                file = new File(file, name.length() > 0 ? name : "download");
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int current = 0, percent = -1;
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                // With a known size, p is a percent, so a 1000-byte file sends at most 101 updates
                // (0 to 100); with size -1, p is the byte count, so every chunk sends one.
                int p = total > 0 ? (int) (current * 100L / total) : current;
                if (p != percent) {
                    percent = p;
                    send(UPDATE, total, current, null);
                }
            }
            out.close();
            // Cleared so the finally block does not close the stream a second time.
            out = null;
            send(SUCCESS, current, 0, file.getAbsolutePath());
        } catch (Throwable th) {
            send(FAILURE, code, 0, th);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
            // Sent last from finally, and the handler delivers messages in order, so onFinish
            // comes after the SUCCESS or FAILURE callback.
            send(FINISH, 0, 0, null);
        }
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PREPARE: mListener.onPrepare(mUrl); break;
            case START: mListener.onStart(msg.arg1); break;
            case UPDATE: mListener.onUpdate(msg.arg1, msg.arg2); break;
            case SUCCESS: mListener.onSuccess(msg.arg1, (String) msg.obj); break;
            case FAILURE: mListener.onFailure((Throwable) msg.obj, msg.arg1); break;
            default: mListener.onFinish();
        }
        return true;
    }
}
