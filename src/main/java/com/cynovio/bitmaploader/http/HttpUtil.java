package com.cynovio.bitmaploader.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * GETs the URL and writes the body to out, closing out in every case.
	 * @return true when the whole body (status 200) was written
	 */
	public static boolean get(String url, OutputStream out) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			in = conn.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
	}
}
