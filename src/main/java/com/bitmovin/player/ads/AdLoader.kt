/*
 * Declares the contracts of the ad pipeline: a loader that prepares scheduled items and reports
 * failures through an error callback, a scheduler that takes items, a player that plays and
 * controls them, and a listener told of the upcoming item.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.model.advertising.AdConfiguration

/**
 * Prepares scheduled ad items for playback; failures go to the listener.
 */
internal interface AdLoader {
    fun load(adItem: ScheduledAdItem?)

    fun setListener(listener: AdErrorListener?)

    fun release()
}

internal fun interface AdErrorListener {
    /**
     * Every argument is nullable, so a handler must cope with a missing item, message or
     * configuration.
     */
    fun onError(adItem: ScheduledAdItem?, code: Int, message: String?, configuration: AdConfiguration?)
}

/**
 * Decides when scheduled ad items are loaded and played.
 */
internal interface AdScheduler {
    fun scheduleAdItem(scheduledAdItem: ScheduledAdItem)

    fun release()
}

/**
 * Plays ad items, and pauses, resumes and stops the ad that plays.
 */
internal interface AdPlayer {
    fun play(scheduledAdItem: ScheduledAdItem)

    fun isAd(): Boolean

    fun pause()

    fun play()

    fun release()

    fun stop()

    fun skipCurrentAd()
}

/**
 * Told which scheduled item is about to start.
 */
internal interface AdBreakListener {
    fun setScheduledAdItem(adItem: ScheduledAdItem?)
}
