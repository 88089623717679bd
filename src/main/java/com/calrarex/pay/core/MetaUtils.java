/*
 * Supplies a device identifier and the SDK's manifest meta-data values. getIMEI tries its sources
 * from most to least preferred. As a last step it creates a random id that PrefUtil keeps, so
 * later calls return the same one. The meta-data readers share getMetaData, which turns whatever
 * type the manifest stored into text and gives "" when the key or package info is missing.
 */
package com.calrarex.pay.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** Device ids and the SDK's application meta-data (PA_APP_KEY, PA_APP_PRIVATE_KEY, PA_QD_CODE). */
public class MetaUtils {
    private static final String KEY_DEVICE_ID = "pa_device_id";

    /**
     * The IMEI where the platform still gives it (below API 29, with READ_PHONE_STATE granted);
     * otherwise ANDROID_ID, or else an id made once and kept in the preferences.
     */
    public static String getIMEI(Context context) {
        String id = null;
        // The version and permission are checked first so getDeviceId is only called when allowed;
        // a SecurityException is still caught and the next source is tried.
        if (Build.VERSION.SDK_INT < 29 && context.checkCallingOrSelfPermission(
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (StringUtils.isEmpty(id)) {
            PrefUtil pref = PrefUtil.getInstance(context.getApplicationContext());
            id = pref.getString(KEY_DEVICE_ID, "");
            if (StringUtils.isEmpty(id)) {
                // A random UUID without its dashes, 32 hex characters, saved so the same id comes
                // back across calls and restarts until the preferences are cleared.
                id = UUID.randomUUID().toString().replace("-", "");
                pref.putString(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    public static String getAppKey(Context context) {
        return getMetaData(context, "PA_APP_KEY");
    }

    public static String getAppPrivateKey(Context context) {
        return getMetaData(context, "PA_APP_PRIVATE_KEY");
    }

    /** The channel code; the manifest holds it as an integer. */
    public static String getQdCode(Context context) {
        return getMetaData(context, "PA_QD_CODE");
    }

    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null service, null connection info or null address all end in "", and so does any
            // exception, after it is printed.
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The application meta-data value as a String, or "" when it is missing. */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // get returns the stored object whatever its type, so an integer entry such as
                // 1001 comes back as "1001" through toString.
                Object value = info.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
