package com.cynovio.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** @return the MD5 of the UTF-8 bytes as 32 lowercase hex digits */
    public static String getMessageDigest(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                hex[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                hex[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 applied times times, each round hashing the previous round's hex string. */
    public static String get32Md5WithContentAndFrequency(String content, int times) {
        for (int i = 0; i < times; i++) content = getMessageDigest(content);
        return content;
    }

    /** The password hash the server keeps: the same 30 rounds as the native login sends. */
    public static String superEncryption(String password) {
        return get32Md5WithContentAndFrequency(password, 30);
    }
}
