/*
 * The string form hashes the UTF-8 bytes. The byte form writes each digest byte as two lowercase
 * hex digits, so the result is always 32 characters.
 */
package top.tordedor.foundation.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，32 位小写十六进制
 */
public class MD5 {

    public static String md5To32(String text) {
        return md5To32(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5To32(byte[] data) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
