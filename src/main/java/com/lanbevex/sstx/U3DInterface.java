/*
 * Forwards a message name and its string payload to the Unity game object, logging each call first
 * through CommonBaseActivity.Print.
 */
package com.lanbevex.sstx;

import com.unity3d.player.UnityPlayer;

/** Sends messages to the game object that receives the SDK's results in Unity. */
public class U3DInterface {
    /** Name of the Unity game object whose script has the MessageType handler methods. */
    public static final String GAME_OBJECT = "U3DInterface";

    public static void SendMessage(String type, String data) {
        CommonBaseActivity.Print("U3DInterface.SendMessage: " + type + " " + data);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, type, data);
    }
}
