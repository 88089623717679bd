/*
 * Computes MD5 hex digests and builds the request signature from sorted parameters and the app
 * private key that PPayCenter supplies.
 */
package com.calrarex.pay.core;

import com.calrarex.pay.pa.business.PPayCenter;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

    /** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
    public static String md5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; masking with 0xF drops the
                // sign extension of negative bytes, e.g. byte -1 becomes ff.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
            // rethrown unchecked rather than declared.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Request signature: the args sorted by key and joined as k=v with '&' (a null value counts as
     * ""), then the app private key appended, MD5 in lower-case hex.
     */
    public static String getAccountSign(Map<String, String> args) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy orders keys by natural String order, so the result ignores the caller's
        // map order; a null args map throws here. For example, {b=2, a=1} with key K gives
        // md5("a=1&b=2K"), with no '&' before the key.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(args).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        String privateKey = PPayCenter.getAppPrivateKey();
        sb.append(privateKey == null ? "" : privateKey);
        return md5(sb.toString());
    }
}
