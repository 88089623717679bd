/*
 * Small string helpers: empty checks, conditional logging, full-width to half-width conversion and
 * readable file sizes.
 */
package com.calrarex.pay.core;

import android.util.Log;

import java.text.DecimalFormat;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static void printLog(boolean debug, String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    /** Full-width (SBC) characters to half-width (DBC): the ideographic space and U+FF01..U+FF5E. */
    public static String toDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                // Full-width ASCII forms sit 0xFEE0 above their half-width ones, e.g. U+FF21
                // (full-width A) minus 0xFEE0 is U+0041 'A'.
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /** Byte count as B, KB, MB or GB with two decimals, e.g. 13107200 -> "12.50MB". */
    public static String FormatFileSize(long size) {
        // The pattern always shows two decimals, rounding half-even, e.g. 1536 gives 1.50KB and
        // 1023999 gives 1000.00KB because it is still under 1 MB.
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1024 the count prints whole, without decimals, e.g. 500 gives 500B.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
