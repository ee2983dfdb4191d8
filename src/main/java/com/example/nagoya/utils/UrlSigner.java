/*
 * Signs a query string by MD5-hashing its UTF-8 bytes and writing the digest as lowercase hex.
 */
package com.example.nagoya.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlSigner {

    /**
     * Signature of a query string (everything after "?"): its MD5 as 32 lowercase hex digits.
     */
    public static String sign(String query) {
        try {
            // UTF-8 fixes the bytes for non-ASCII text. A null query throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(query.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as
                // "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
