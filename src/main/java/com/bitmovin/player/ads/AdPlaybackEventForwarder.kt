/*
 * Turns ad callbacks into player events on the emitter. A seek emits a play event and sets a flag,
 * volume changes emit playing only while that flag is set, and loading an ad source clears it.
 * Progress emits paused, and time updates emit time changed with the first time argument.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.api.event.data.PausedEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.PlayingEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.events.bus.EventEmitter

internal class AdPlaybackEventForwarder(private val eventEmitter: EventEmitter) : AdEventListener {
    /**
     * Set by a seek and cleared when an ad source loads.
     */
    private var playRequested = false

    override fun onAdSeeked(pos: Double) {
        // Simulate play
        eventEmitter.emit<PlayEvent>(PlayEvent(pos))
        playRequested = true
    }

    override fun onAdVolumeChanged(currentAdTime: Double) {
        // Playing is only reported after a play event
        if (playRequested) {
            eventEmitter.emit<PlayingEvent>(PlayingEvent(currentAdTime))
        }
    }

    override fun onAdSourceLoaded(sourceItem: SourceItem) {
        playRequested = false
    }

    override fun onAdProgress(pos: Double) {
        eventEmitter.emit<PausedEvent>(PausedEvent(pos))
    }

    override fun onAdTimeUpdate(currentTime: Double, currentAdTime: Double) {
        // Simulate a timeChanged event
        eventEmitter.emit<TimeChangedEvent>(TimeChangedEvent(currentTime))
    }
}
