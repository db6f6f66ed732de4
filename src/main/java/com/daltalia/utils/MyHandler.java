/*
 * Forwards each message to a Callback, held with its owner through weak references, only while
 * both are still reachable; otherwise the message is dropped.
 */
package com.daltalia.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 定义一个弱引用的handler类<br>
 * 这里保留2个弱引用分别对应Activity和实现的Handler接口，通过handler接口把消息及时发往视图(View)更新和处理<br>
 * 之所以这样做，是因为handler由于其队列特性，会存在内存泄露的可能，因此需要用弱引用去避免这个问题
 *
 */
public class MyHandler<T> extends Handler {
    private final WeakReference<T> mRefrece;
    private final WeakReference<Handler.Callback> mCallback;

    public MyHandler(T refrece, Handler.Callback callback) {
        // Both arguments are required; a null one fails at construction.
        if (refrece == null) {
            throw new IllegalArgumentException("refrece is null!");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is null!");
        }
        mRefrece = new WeakReference<T>(refrece);
        mCallback = new WeakReference<Handler.Callback>(callback);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only weak references exist here, so the caller must hold the callback strongly
        // elsewhere, or messages stop even while the owner lives.
        if (mRefrece != null && mRefrece.get() != null && mCallback != null && mCallback.get() != null) {
            mCallback.get().handleMessage(msg);
        }
    }
}
