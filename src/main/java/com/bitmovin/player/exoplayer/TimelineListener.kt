package com.bitmovin.player.exoplayer

import com.google.android.exoplayer2.Player

/**
 * A listener for the player's timeline and track changes.
 */
interface TimelineListener : Player.EventListener
