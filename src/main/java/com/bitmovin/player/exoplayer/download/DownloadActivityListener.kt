/*
 * Callbacks alternate, starting with onActive, since the manager reports only flips.
 */
package com.bitmovin.player.exoplayer.download

/**
 * Told when a download manager starts running downloads and when it has none running any more.
 */
internal interface DownloadActivityListener {
    fun onActive()
    fun onInactive()
}
