/*
 * Runs an hourly background check that may post a "come back" notification. onCreate starts the
 * check, and onStartCommand stores the activity to open plus an optional login time taken from
 * intent extras. The game also reaches the running service through GetInstance to set the push
 * switch and record logins. Everything except the foreground flag lives in a private preferences
 * file, so it survives the sticky restarts the service asks for. remindIfAway reads that state on
 * each tick and records when it posted, which limits it to one reminder per absence.
 */
package com.lanbevex.sstx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

/**
 * Local "pull" reminder: keeps the last login time and, while the game is in the background and
 * push is on, posts one notification opening the game once it has not been played for a day.
 */
public class PullService extends Service {
    /** Set by the game's activity in onStop/onResume; a restarted service starts in background. */
    public static boolean isAppOnBackgound = true;

    private static final String PREFS = "pull_service";
    private static final String KEY_PUSH = "push";
    private static final String KEY_MAIN_ACTIVITY = "mainActivityName";
    private static final String KEY_LAST_LOGIN_TIME = "lastLoginTime";
    private static final String KEY_NOTIFIED_TIME = "notifiedTime";
    /**
     * One day in milliseconds: a reminder needs at least this long since the last recorded login.
     */
    private static final long REMIND_AFTER = 24 * 60 * 60 * 1000L;
    /**
     * The check runs hourly, so a reminder can arrive up to an hour after the one-day mark.
     */
    private static final long CHECK_INTERVAL = 60 * 60 * 1000L;
    private static final String CHANNEL_ID = "pull";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Set in onCreate and cleared in onDestroy; GetInstance returns null while the service is not
     * running, so callers must check for it.
     */
    private static PullService instance;

    private SharedPreferences prefs;
    private Handler handler;
    /**
     * Reposts itself after every check, so exactly one callback stays pending until onDestroy
     * removes it.
     */
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            remindIfAway();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public static PullService GetInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Created in onCreate, which for a service runs on the main thread, so every check also
        // runs there.
        handler = new Handler();
        // The first check comes one interval after creation, not at once.
        handler.postDelayed(check, CHECK_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent; the stored values are then
        // kept unchanged.
        if (intent != null) {
            String mainActivityName = intent.getStringExtra(KEY_MAIN_ACTIVITY);
            if (mainActivityName != null) {
                prefs.edit().putString(KEY_MAIN_ACTIVITY, mainActivityName).commit();
            }
            // The hasExtra guard keeps a start without a login time from overwriting the stored
            // one with the current-time default.
            if (intent.hasExtra(KEY_LAST_LOGIN_TIME)) {
                saveLastLoginTime(intent.getLongExtra(KEY_LAST_LOGIN_TIME, System.currentTimeMillis()));
            }
        }
        // Asks the system to recreate the service after it is killed; the flag above then starts
        // out as background.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Persists the switch; remindIfAway treats a value that was never set as on.
     */
    public void IsPush(boolean isPush) {
        prefs.edit().putBoolean(KEY_PUSH, isPush).commit();
    }

    public void SaveLastLoginTime() {
        saveLastLoginTime(System.currentTimeMillis());
    }

    private void saveLastLoginTime(long time) {
        prefs.edit().putLong(KEY_LAST_LOGIN_TIME, time).commit();
    }

    /** At most one reminder per absence: only when none was posted since the last login. */
    private void remindIfAway() {
        // Posts nothing while the game is in front or push is off.
        if (!isAppOnBackgound || !prefs.getBoolean(KEY_PUSH, true)) {
            return;
        }
        long lastLoginTime = prefs.getLong(KEY_LAST_LOGIN_TIME, 0);
        String mainActivityName = prefs.getString(KEY_MAIN_ACTIVITY, null);
        long now = System.currentTimeMillis();
        // Example: login at time t, a check at t+25h with notifiedTime 0 posts a reminder. Every
        // later tick finds notifiedTime greater than lastLoginTime and stays quiet until a new
        // login moves lastLoginTime past it. A login time of 0 means none was ever saved.
        if (lastLoginTime == 0 || mainActivityName == null || now - lastLoginTime < REMIND_AFTER
                || prefs.getLong(KEY_NOTIFIED_TIME, 0) > lastLoginTime) {
            return;
        }
        Intent open = new Intent();
        open.setClassName(this, mainActivityName);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE is only available from API 23, so older devices get the update flag
        // alone.
        if (Build.VERSION.SDK_INT >= 23) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, pendingFlags);
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels are required from API 26; older versions use the channel-less
        // builder.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Falls back to the platform's default icon when the application declares none (icon id
        // 0).
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        builder.setSmallIcon(icon).setContentTitle(appName).setContentText("好久不见，快回来看看吧")
                .setContentIntent(contentIntent).setAutoCancel(true);
        // The fixed id makes a new reminder replace one that is still shown.
        manager.notify(NOTIFICATION_ID, builder.build());
        // Written after posting; the notifiedTime > lastLoginTime test above depends on it.
        prefs.edit().putLong(KEY_NOTIFIED_TIME, now).commit();
    }
}
