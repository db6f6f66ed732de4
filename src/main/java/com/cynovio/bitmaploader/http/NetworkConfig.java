/*
 * Installs, flushes and closes the process-wide HTTP response cache; flush and close act on
 * whichever cache is installed and do nothing when none is.
 */
package com.cynovio.bitmaploader.http;

import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;

/**
 * HTTP response cache for the loader's URL connections (android.net.http.HttpResponseCache).
 */
public class NetworkConfig {

	public void openHttpCache(File cacheDir, int cacheSize) {
		try {
			// An IOException here is only logged, so the caller gets no signal.
			HttpResponseCache.install(cacheDir, cacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void flushHttpCache() {
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) cache.flush();
	}

	public void closeHttpCache() {
		HttpResponseCache cache = HttpResponseCache.getInstalled();
		if (cache != null) {
			try {
				cache.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
