package com.cynovio.bitmaploader.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

public class ImageResizer {

	/**
	 * Decodes the image scaled down by the largest power of two that keeps both sides at least
	 * reqWidth x reqHeight; a size of 0 or less decodes it at full size.
	 */
	public static Bitmap decodeSampledBitmapFileDescriptor(FileDescriptor fd, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}
}
