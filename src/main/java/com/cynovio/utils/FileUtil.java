/*
 * Reads a file fully into memory, compares its text with a string, and overwrites a file with
 * bytes. Failures are logged and reported as null or false rather than thrown, and close swallows
 * its own errors.
 */
package com.cynovio.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** @return the file's bytes, or null when it cannot be read */
    public static byte[] readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /** @return true when the file's text (default charset) equals the string */
    public static boolean compareFileAndString(File file, String str) {
        byte[] data = readFile(file);
        // An unreadable or missing file compares unequal instead of throwing.
        return data != null && new String(data).equals(str);
    }

    /** Writes the bytes over the file, creating its folder if needed. */
    public static boolean byteOutFile(byte[] data, File file) {
        OutputStream out = null;
        try {
            File dir = file.getParentFile();
            // The mkdirs result is not checked; if the folder still cannot be made, opening the
            // stream throws and the method returns false.
            if (dir != null && !dir.exists()) dir.mkdirs();
            // FileOutputStream truncates an existing file, so old content longer than data does
            // not survive.
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
