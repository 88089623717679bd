/*
 * Declares the bridge method the game's activity must offer for shielding push.
 */
package com.lanbevex.sstx;

/** Implemented by the game's activity, whose bridge methods Unity calls by name. */
public interface ISDK {
    void ShieldPush(String isShield);
}
