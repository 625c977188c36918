/*
 * Kinds of side-panel content; displayLoader maps each one to a JavaScript loader call.
 */
package com.sky.player.utility;

public enum SidePanContentType {
    LIVE_STATS,
    EPISODES,
    ZAP_SPORT
}
