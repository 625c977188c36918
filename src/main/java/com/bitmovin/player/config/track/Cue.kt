package com.bitmovin.player.config.track

/**
 * A subtitle cue shown from [start] to [end] (seconds).
 */
data class Cue(val start: Double, val end: Double, val text: String?)
