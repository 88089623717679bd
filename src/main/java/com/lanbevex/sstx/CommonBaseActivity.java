/*
 * Acts as the base Android activity for a Unity game. It holds the current player's role fields,
 * reports device and network details to Unity through U3DInterface.SendMessage, and shows exit and
 * retry dialogs. Init should be called after onCreate: it sends the network state and a device
 * info string, registers a receiver that resends the network state when the connection type
 * changes, and starts PullService with the runtime class name. CreateRole and UpdatePlayerInfo
 * overwrite the role fields from space-separated strings, while subclasses override the empty
 * login, pay and center hooks. Lifecycle callbacks keep PullService's background flag and last
 * login time up to date.
 */
package com.lanbevex.sstx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class CommonBaseActivity extends AndroidPlugin implements ISDK {
    /**
     * Gates every Print call; when false, Print logs nothing.
     */
    private static boolean isDebug = true;

	/**
	 * The parameter is written as the message of a debug log entry under a fixed log tag, not used
	 * as the tag itself.
	 */
	public static void Print(String tag) {
	    if(isDebug) {
	        Log.d("lylx", tag);
	    }
	}
	/**
	 * These defaults stay in place until CreateRole or UpdatePlayerInfo overwrites all of them at
	 * once.
	 */
	public String roleId = "0"; // 玩家游戏帐号
    public String roleName = "我";// 玩家游戏角色
    public String roleLevel = "1";// 游戏角色等级
    public String zoneId = "1";// 游戏角色服务器编号
    public String zoneName = "测试服";// 游戏角色服务器名字
    public String balance = "0";// 钻石余额
    public String vip = "0";// vip等级
    public String partyName = "无";// 工会名字
    /**
     * Starts as Unix seconds taken in onCreate and is later replaced by the ninth field of the
     * role data string.
     */
    public String roleCTime;

    /**
     * True while the exit dialog is on screen, so further Exit calls return early; only the cancel
     * button sets it back to false.
     */
    protected boolean isOpenExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Print("CommanBaseActivity.onCreate");
        super.onCreate(savedInstanceState);
        // Milliseconds become whole seconds as text, e.g. 1234567 ms gives "1234".
        roleCTime = System.currentTimeMillis() / 1000 + "";
        // Keeps the screen from turning off while this activity's window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Landscape is requested only when it is not already the requested orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    protected void onDestroy() {
        // Records the last login time before the activity is torn down, either through the running
        // PullService or by starting it.
        SaveLastLoginTime();
        super.onDestroy();
    }

    public static interface OnSureExitListener {
        public void onSureExit();
    }

    /**
     * Invoked by the exit dialog's confirm button just before the process ends; may be null, in
     * which case it is skipped.
     */
    public OnSureExitListener exitListener;

    public void Init() {
        Print("CommanBaseActivity.Init");
        // Both reports go to Unity before the receiver is registered, so Unity gets an initial
        // network state even if no broadcast arrives.
        GetNetState();
        GetMobileInfo();

        // Connectivity broadcasts go to unityBroadcastReceiver, which calls GetNetState only when
        // the network type changes.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(unityBroadcastReceiver, intentFilter);

        Intent serviceIntent = new Intent(this, PullService.class);
        // getClass() gives the runtime subclass, so PullService receives the concrete activity's
        // name rather than CommonBaseActivity.
        serviceIntent.putExtra("mainActivityName", getClass().getName());
        startService(serviceIntent);
    }

    /**
     * Holds the last argument to PopupDialog; the posted Runnable reads it on the UI thread, and
     * the dialog button sets it to null.
     */
    String dialogData;

    /**
     * Default hooks only log; subclasses replace them with platform calls.
     */
    public void Login() {
        Print("CommanBaseActivity.Login");
    }

    public void Login(String platform) {
        Print("CommanBaseActivity.LoginBylatform");
    }

    public void ShowCenter() {
        Print("CommanBaseActivity.ShowCenter");
    }

    public void SwitchUser() {
        Print("CommanBaseActivity.SwitchUser");
    }

    public void LoginOut() {
        Print("CommanBaseActivity.LoginOut");
    }

    /**
     * Expects at least nine space-separated fields: role id, name, level, zone id, zone name,
     * balance, vip, party name, creation time. For example, "7 Hero 5 2 S2 300 1 none 99" sets
     * roleId "7" and zoneId "2". With fewer fields, ArrayIndexOutOfBoundsException is thrown after
     * the earlier fields are already assigned, and a value containing a space shifts every later
     * field.
     */
    public void CreateRole(String roleData) {
        Print("CommanBaseActivity.CreateRole--" + roleData);
        String[] arr = roleData.split(" ");
        roleId = arr[0];// 玩家游戏帐号
        roleName = arr[1];// 玩家游戏角色
        roleLevel = arr[2];// 游戏角色等级
        zoneId = arr[3];// 游戏角色服务器编号
        zoneName = arr[4];// 游戏角色服务器名字
        balance = arr[5];// 钻石余额
        vip = arr[6];// vip等级
        partyName = arr[7];// 工会名字
        roleCTime = arr[8];
    }

    /**
     * Uses the same nine-field layout as CreateRole; fields past the ninth are ignored here, which
     * leaves them free for subclasses to read.
     */
    public void UpdatePlayerInfo(String infoData) {
        Print("CommanBaseActivity.UpdatePlayerInfo--" + infoData);
        String[] arr = infoData.split(" ");
        roleId = arr[0];// 玩家游戏帐号
        roleName = arr[1];// 玩家游戏角色
        roleLevel = arr[2];// 游戏角色等级
        zoneId = arr[3];// 游戏角色服务器编号
        zoneName = arr[4];// 游戏角色服务器名字
        balance = arr[5];// 钻石余额
        vip = arr[6];// vip等级
        partyName = arr[7];// 工会名字
        roleCTime = arr[8];
    }

    /**
     * Stores the level as its decimal text, e.g. 12 becomes "12".
     */
    public void UpdateLevel(int level) {
        Print("CommanBaseActivity.UpdateLevel:" + level+","+roleName);
        roleLevel = level + "";
    }

    /**
     * Shows a non-cancelable confirm dialog on the UI thread. Confirming calls exitListener and
     * then ends the process with System.exit(0); cancelling only dismisses the dialog.
     */
    public void Exit() {
        // Prevents a second dialog from stacking while one is already open.
        if (isOpenExit == true) {
            return;
        }
        Print("CommanBaseActivity.Exit");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = new AlertDialog.Builder(CommonBaseActivity.this)
                        .setTitle("退出").setMessage("确定要退出游戏吗?").setCancelable(false) // 点击对话框外部，不响应事件
                        .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (exitListener != null) {
                                    exitListener.onSureExit();
                                }
                                dialog.dismiss();
                                // Terminates the whole process, not just this activity.
                                System.exit(0);
                            }
                        }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                isOpenExit = false;
                            }
                        }).create();
                alert.show();
                // Set only once the dialog is showing; the cancel button clears it again.
                isOpenExit = true;
            }
        });

    }

    public void Pay(String data) {
        Print("CommanBaseActivity.Pay: " + data);
    }

    /**
     * Expects "buttonLabel message" separated by spaces, and only the first two tokens are used.
     * For example, "Retry Lost connection" gives the button "Retry" and the message "Lost". With
     * no space at all, indexing dialogInfo[1] throws.
     */
    public void PopupDialog(String data) {
        // Kept in a field rather than passed to the Runnable, which reads dialogData when it later
        // runs on the UI thread.
        dialogData = data;
        final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String dialogInfo[] = dialogData.split(" ");
                final String btnLbl = dialogInfo[0];
                final String content = dialogInfo[1];
                Print("CommanBaseActivity.PopupDialog: " + btnLbl + "-" + content);
                AlertDialog alert = new AlertDialog.Builder(currentActivity)
                        .setTitle("提示").setCancelable(false) // 点击对话框外部，不响应事件
                        .setMessage(content)
                        .setPositiveButton(btnLbl, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonBaseActivity.Print("CommanBaseActivity.PopupDialog: onClick");
                                dialog.dismiss();
                                // Tells Unity the retry button was pressed, with an empty payload.
                                U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");
                                dialogData = null;
                            }
                        }).create();
                alert.show();
            }
        });
    }

    /**
     * Builds a "~"-separated device string in this order: model, OS release, wlan0 MAC, available
     * memory in MB, device ID. It sends the string to Unity as ON_GET_INFO. For example, model M,
     * release R, no MAC, 1536 MB and no ID give "M~R~~1536~null".
     */
    private void GetMobileInfo() {
        String model = android.os.Build.MODEL;
        String sysVer = android.os.Build.VERSION.RELEASE;
        WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan == null ? null : wifiMan.getConnectionInfo();
        if (wifiInfo != null) {
            wifiInfo.getMacAddress();
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Stays null if getDeviceId throws SecurityException, and then appears as the text "null"
        // in the string.
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        }
        String data = model + "~" + sysVer + "~" + getWifiMacAddress() + "~" + GetAvailMemory() + "~"
                + imei;

        U3DInterface.SendMessage(MessageType.ON_GET_INFO, data);
    }
    

    /**
     * Looks for the interface named wlan0, ignoring case, and formats its hardware address as
     * lowercase hex pairs joined by colons. Returns an empty string when the interface is absent,
     * has no address, or enumeration throws.
     */
    private String getWifiMacAddress() {
        try {
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName))
                    continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                    return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two hex digits plus a colon; a negative byte such as -1
                    // prints as "ff".
                    buf.append(String.format("%02x:", aMac));
                }
                // Drops the trailing colon, e.g. "0a:1b:" becomes "0a:1b"; an empty address stays
                // empty.
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Network type last seen by unityBroadcastReceiver, where -1 means no usable network;
     * GetNetState does not change it.
     */
    int lastType = -1;

    /**
     * Maps the active network to "wifi", "2g", "3g", "4g" or "null", sends the result to Unity as
     * ON_CHANGE_NET_STATE, and returns it. A mobile subtype not listed below, or any other
     * connection type, leaves "null".
     */
    public String GetNetState() {
        String netState = "null";
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    switch (networkInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            switch (networkInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    netState = "2g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    netState = "3g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                // NR is grouped with LTE, so a 5G connection reports "4g".
                                case TelephonyManager.NETWORK_TYPE_NR:
                                    netState = "4g";
                                    break;
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            netState = "wifi";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        Print("CommanBaseActivity.GetNetState: " + netState);
        U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, netState);
        return netState;
    }

    private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Print("CommanBaseActivity.onReceive" + intent.getAction());
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // No active network, or background data turned off, counts as type -1; GetNetState
            // runs only on the transition into that state.
            if (networkInfo == null || !connManager.getBackgroundDataSetting()) {
                if (lastType != -1) {
                    lastType = -1;
                    GetNetState();
                }
            } else {
                // A new type, e.g. mobile to wifi, updates lastType and resends the state;
                // repeated broadcasts for the same type send nothing.
                if (lastType != networkInfo.getType()) {
                    lastType = networkInfo.getType();
                    GetNetState();
                }
            }
        }
    };

    @Override
    public void ShieldPush(String isShield) {
        Print("CommanBaseActivity.ShieldPush: " + isShield);
        if (PullService.GetInstance() != null) {
            PullService.GetInstance().IsPush(!isShield.equalsIgnoreCase("true"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Lets PullService know whether the game is in the foreground; onResume clears the flag.
        PullService.isAppOnBackgound = true;
        // The login time is saved on every stop as well as on destroy.
        SaveLastLoginTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PullService.isAppOnBackgound = false;
    }

    /**
     * Uses the running PullService instance directly; otherwise it starts the service with the
     * current time in milliseconds under the lastLoginTime extra.
     */
    private void SaveLastLoginTime() {
        if (PullService.GetInstance() != null) {
            PullService.GetInstance().SaveLastLoginTime();
        } else {
            Intent serviceIntent = new Intent(this, PullService.class);
            serviceIntent.putExtra("lastLoginTime", System.currentTimeMillis());
            startService(serviceIntent);
        }
    }

    private long GetAvailMemory() {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Converts bytes to whole megabytes by integer division, e.g. 3221225472 gives 3072.
        return mi.availMem / (1024 * 1024);
    }

    /**
     * Reads the first line of /proc/meminfo, e.g. "MemTotal: 3951232 kB", and takes the second
     * whitespace-separated token as kB. Dividing by 1024 gives 3858 MB. Any read or parse error
     * returns 0.
     */
    private long GetTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long initial_memory = 0;
        try {
            FileReader reader = new FileReader(memInfoPath);
            BufferedReader localBufferedReader = new BufferedReader(reader, 8192);
            firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            fields = firstLine.split("\\s+");
            for (String num : fields) {
                // Logs each token, using the whole first line as the log tag.
                Log.i(firstLine, num + "\t");
            }
            initial_memory = Integer.valueOf(fields[1]).intValue() / 1024;// 系统总内存，由KB换算为MB
            localBufferedReader.close();

        } catch (Exception e) {
        }
        return initial_memory;

    }

    /**
     * Returns the named application meta-data value as text via toString, so a numeric entry
     * becomes its decimal string. Returns null when the meta-data bundle, the key or the package
     * lookup is missing.
     */
    public static String getManifestMeta(Context context,
                                         String key) {
        String content = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                Print("not found meta key = " + key);
            } else {
                Object object = applicationInfo.metaData.get(key);
                if (object == null) {
                    Print("not found meta key = " + key);
                } else {
                    content = object.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Print("NameNotFoundException : not found meta key = " + key);
        }
        return content;
    }

    @SuppressLint("NewApi")
    protected void setClipboard(final String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("data", text);
                clipboard.setPrimaryClip(clip);
            }

        });
    }

    /**
     * Returns the asset's bytes decoded as UTF-8, with the buffer sized by available(). Returns an
     * empty string if opening or reading throws.
     */
    public String getFromAssets(String fileName) {
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int length = in.available();
            // 创建byte数组
            byte[] buffer = new byte[length];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
