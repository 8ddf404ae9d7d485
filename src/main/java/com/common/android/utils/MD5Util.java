/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as hex. Null input, or a
 * missing MD5 provider, gives an empty string, and encodeByMD5 only delegates to it.
 */
package com.common.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lower-case hex digits, used to name cached files after their URL.
 */
public class MD5Util {

    public static String getValueEncodeByMD5(String value) {
        if (value == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encodeByMD5(String value) {
        return getValueEncodeByMD5(value);
    }
}
