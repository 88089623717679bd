// Stand-in for the UniWebView plug-in's AndroidPlugin activity (a Unity asset's jar, not on Maven Central):
// like the engine's own activity, it makes itself UnityPlayer.currentActivity when created.
package com.onevcat.uniwebview;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class AndroidPlugin extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
