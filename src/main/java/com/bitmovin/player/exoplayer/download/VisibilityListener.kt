package com.bitmovin.player.exoplayer.download

/**
 * Told when a download manager starts running downloads and when it has none running any more.
 */
internal interface VisibilityListener {
    fun onActive()
    fun onInactive()
}
