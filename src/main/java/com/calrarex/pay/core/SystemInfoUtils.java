/*
 * Device and package facts for the running app. The static helpers take a Context on every call.
 * The version and device getters go through one process-wide instance instead, and read the
 * context that getInstance stored, so getInstance must run before getVersionCode or
 * getVersionName.
 */
package com.calrarex.pay.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.calrarex.pay.pa.business.PPayCenter;

import java.util.List;

public class SystemInfoUtils {
    private static SystemInfoUtils instance;
    private Context context;

    private SystemInfoUtils() {
    }

    public static synchronized SystemInfoUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SystemInfoUtils();
        }
        // Runs on every call, not only the first, so the stored context follows the latest caller;
        // keeping the application context means the shared instance never holds on to an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when this app's process is not in the foreground (or is not listed at all). */
    public static boolean isBackground(Context context) {
        // The service or its process list can be null; both cases fall through to the final return
        // and count as background.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches the exact package name, so only a process named after the package is
                // checked; a process with any other name is skipped.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 here, and "" in getVersionName, stand for an unknown version when the package lookup
        // failed.
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public String getMobileMODEL() {
        return Build.MODEL;
    }

    public String getVendor() {
        return PPayCenter.getVendor();
    }

    public String getMobileSystenmVersion() {
        return Build.VERSION.RELEASE;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks for the basic PackageInfo only; a failed lookup of the app's own
            // package gives null to both version getters.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
