// Stand-in for the Unity engine's UnityPlayer (from the engine's classes.jar, not on Maven Central):
// it holds the current activity and keeps the messages the game would receive, so a run can read them.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, as "gameObject.method(message)". */
    public static final List<String> sentMessages = new ArrayList<String>();

    /**
     * Unity delivers this to the engine; this stub only logs and keeps it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        Log.i("UnityPlayer", line);
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
    }
}
