/*
 * Holds the method names that U3DInterface.SendMessage passes as its type, so each must match the
 * handler's name in the Unity script exactly.
 */
package com.lanbevex.sstx;

/** Messages to the game; each value is the name of the handler method on the Unity side. */
public class MessageType {
    public static final String ON_LOGIN = "OnLogin";
    public static final String ON_CLICK_RETRY = "OnClickRetry";
    public static final String ON_GET_INFO = "OnGetInfo";
    public static final String ON_CHANGE_NET_STATE = "OnChangeNetState";
}
