package com.bitmovin.player.exoplayer;

import com.google.android.exoplayer2.Player;

/**
 * A player event listener whose callers override only the timeline and track changes they need.
 */
public interface TimelineListener extends Player.EventListener {
}
