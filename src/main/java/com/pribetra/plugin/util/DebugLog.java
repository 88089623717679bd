/*
 * Static logging entry points with plain, tagged, debug and error variants, callable without any
 * setup or instance.
 */
package com.pribetra.plugin.util;

/** Logging is disabled; these methods do nothing. */
public final class DebugLog {
    private static boolean debug = false;
    public static void logMessage(String message) {
    }

    public static void logTagged(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }
}
