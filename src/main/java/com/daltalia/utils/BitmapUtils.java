/*
 * Image helpers built on BitmapFactory and ExifInterface. getRealPathFromURI turns a picked
 * image's uri into a file path; compressImageWithFixRotaingAndSave decodes that file at a reduced
 * size, rotates it upright by its EXIF tag and re-encodes it as JPEG under a size limit. All
 * writes go through writeFile, which creates the parent folders and prints failures without
 * reporting them to the caller.
 */
package com.daltalia.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Image helpers: resolving picked images to file paths, loading, compressing and saving bitmaps.
 */
public class BitmapUtils {

    /** The file path behind a file:// or content:// (media store) uri; null when it cannot be resolved. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any uri whose scheme is not content, including file uris, yields its path part
        // unchanged.
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty query result gives null; the cursor is closed on every path, even when the
            // column lookup throws.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Loads src (downsampled to about 1280px), turns it upright by its EXIF orientation, and
     * writes it to dst as JPEG, lowering the quality until it fits in maxKb (or quality 10).
     */
    public static void compressImageWithFixRotaingAndSave(int maxKb, String src, String dst) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions, allocating no pixels.
        BitmapFactory.decodeFile(src, options);
        // Integer division picks the sample size: 4000x3000 gives 4000/1280 = 3, while anything at
        // most 2559px on its longer side gives 1. An unreadable file reports -1, giving 1, and the
        // decode below then returns null.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1280);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return;
        }
        int degree = readPictureDegree(src);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // createBitmap returns a rotated copy; for 90 and 270 degrees the width and height
            // swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Sizes compare in whole kilobytes. Quality drops by 10 from 100, so there are at most
        // nine re-encodes; at quality 10 the result is written even if it is still larger than
        // maxKb.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        writeFile(out.toByteArray(), dst);
    }

    private static int readPictureDegree(String path) {
        try {
            // Flipped and transposed orientations, like a missing tag, fall through to 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (Exception e) {
            // An unreadable EXIF block also gives 0, so the picture is saved unrotated.
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap getBitmap(String path) {
        // Decodes at full size with no downsampling; returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public static void savePNG(Bitmap bitmap, String path) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        writeFile(out.toByteArray(), path);
    }

    private static void writeFile(byte[] data, String path) {
        File file = new File(path);
        // Missing parent folders are created first so that opening the stream does not fail on
        // them.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
        } catch (Exception e) {
            // A write failure is only printed; the caller is not told and a partly written file
            // may remain.
            e.printStackTrace();
        }
    }
}
