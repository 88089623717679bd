/*
 * Checks through PackageManager whether this app's own package holds SYSTEM_ALERT_WINDOW, shows a
 * system toast reporting the result, and returns that result.
 */
package com.calrarex.pay.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * 检查 SYSTEM_ALERT_WINDOW 权限，并弹出提示
     */
    public static boolean isMiuiFloatWindowOpAllowed(Context context) {
        PackageManager pm = context.getPackageManager();

        int status = pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getPackageName());

        // Only PERMISSION_GRANTED counts as allowed; any other status from checkPermission, such
        // as PERMISSION_DENIED, takes the false branch.
        boolean myStatus = (PackageManager.PERMISSION_GRANTED == status);
        if (myStatus) {
            ToastUtils.getInstance(context).showToastSystem("有这个权限");
            return true;
        } else {
            ToastUtils.getInstance(context).showToastSystem("木有这个权限");
            return false;
        }
    }
}
