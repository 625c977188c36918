/*
 * Single-method callback; implementers receive one message string through onKillPlayer.
 */
package com.sky.player.utility;

public interface OnKillPlayerListener {
    public void onKillPlayer(String message);
}
