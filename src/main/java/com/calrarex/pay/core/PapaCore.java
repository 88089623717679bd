/*
 * Hashes an input with MD5Utils.md5, treating null as an empty string.
 */
package com.calrarex.pay.core;

public class PapaCore {

    /** One-way digest (MD5 hex) of the input; derives the tourist password from imei + app key. */
    public static String encode(String input) {
        return MD5Utils.md5(input == null ? "" : input);
    }
}
