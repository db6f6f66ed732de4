/*
 * Background job that fetches one image for one View. It measures the view through the loader's
 * handler, decodes the cached file at that size or downloads it, puts the result in the memory
 * cache and posts it back as the view's background. View and loader are held weakly so a pending
 * task keeps neither alive, and the view's tag must still equal the key before the bitmap is
 * applied.
 */
package com.cynovio.bitmaploader.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.cynovio.bitmaploader.BitmapLoader;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Tasker implements Runnable {
	private String mUrl;
	private String mKey;
	private Bitmap mBitmap;
	private WeakReference<View> mWeakView;
	private WeakReference<BitmapLoader> mWeakBitmapLoader; 

	public Tasker(BitmapLoader bitmapLoader,
				  WeakReference<View> weakView, 
				  String url, String key) {
		mUrl = url;
		mKey = key;
		mWeakView = weakView;
		mWeakBitmapLoader = new WeakReference<BitmapLoader>(bitmapLoader);
	}

	@Override
	public void run() {
		final BitmapLoader bitmapLoader = mWeakBitmapLoader.get();
		View view = mWeakView.get();
		
		// If either one was collected before the task ran, there is nothing left to load for.
		if(bitmapLoader == null || view == null) {
			return;
		}
		
		final View measureView = view;
		FutureTask<int[]> measureTask = new FutureTask<int[]>(new Callable<int[]>() {
			@Override
			public int[] call() {
				// measure(0, 0) passes UNSPECIFIED specs, so the size is what the view wants
				// rather than a bound set by its parent; the call runs through the handler, and
				// get() blocks this thread until it finishes.
				measureView.measure(0, 0);
				return new int[] { measureView.getMeasuredWidth(), measureView.getMeasuredHeight() };
			}
		});
		bitmapLoader.getHandler().post(measureTask);
		int[] size;
		try {
			size = measureTask.get();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the owner of this thread can still see it.
			Thread.currentThread().interrupt();
			return;
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		}
		mBitmap = bitmapLoader.getBitmapDiskLruCache().getFromDisk(mKey, 
																size[0],
																size[1]);
        if(mBitmap == null) {
        	mBitmap = bitmapLoader.getBitmapDiskLruCache().getFromNet(mUrl, mKey, 
																	size[0],
																	size[1]);
        }
        if(mBitmap != null) {
			bitmapLoader.getBitmapLruCache().addBitmapToMemoryCache(mKey,
																	mBitmap);
			view = mWeakView.get();
			// A tag different from mKey means the view now belongs to another image, so the result
			// is cached but not applied.
			if (view != null && mKey.equals(view.getTag())) {
				bitmapLoader.getHandler().post(new Runnable() {
					@Override
					public void run() {
						View view = mWeakView.get();
						// The tag is checked again because it can change between posting and
						// running.
						if (view != null && mKey.equals(view.getTag())) {
							view.setBackgroundDrawable(new BitmapDrawable(view.getContext().getResources(), mBitmap));
						}
					}
				});
			}
		}
	}
}
