package com.calrarex.pay.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The companion app: installed check, and its install package bundled in the assets as a zip. */
public class PapaPlugin {
    private static final String TAG = "PapaPlugin";
    /**
     * Package name of the companion app. The code names none, so this is a neutral placeholder
     * chosen here, not the name of any real product.
     */
    private static final String PAPA_PACKAGE = "com.calrarex.papa.companion";
    /** Asset holding the companion app's apk (also a placeholder name). */
    private static final String PAPA_DATA_ASSET = "papa_data.zip";

    public static boolean isIntallPapa(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PAPA_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean existPapaData(Context context) {
        try {
            String[] assets = context.getAssets().list("");
            return assets != null && Arrays.asList(assets).contains(PAPA_DATA_ASSET);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unzips the first .apk of the bundled zip into the cache dir (worker thread) and opens the installer on it;
     * from Android 7 on through a content URI of the manifest's file provider, as a file URI is refused there.
     */
    public static void unzipDataAndInstallPapa(Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                try {
                    File apk = unzipApk(appContext);
                    if (apk == null) {
                        Log.e(TAG, "no apk in " + PAPA_DATA_ASSET);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Build.VERSION.SDK_INT >= 24
                            ? FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".papa.fileprovider", apk)
                            : Uri.fromFile(apk);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    appContext.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "install of the companion app failed", e);
                }
            }
        }.start();
    }

    private static File unzipApk(Context context) throws IOException {
        ZipInputStream zip = new ZipInputStream(context.getAssets().open(PAPA_DATA_ASSET));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = new File(entry.getName()).getName();
                if (!entry.isDirectory() && name.endsWith(".apk")) {
                    File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                    File apk = new File(dir, name);
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        HttpUtils.copy(zip, out);
                    } finally {
                        out.close();
                    }
                    apk.setReadable(true, false);
                    return apk;
                }
            }
            return null;
        } finally {
            zip.close();
        }
    }
}
