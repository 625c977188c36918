/*
 * Keeps the last playback position seen on the event bus. Time-change events overwrite it and
 * source unloads reset it to 0, but only while registered.
 */
package com.bitmovin.player.core.timeline

import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.events.bus.EventEmitter

/**
 * Follows the player's time changes on the event bus from [start] until [stop].
 */
internal class TimelineControllerImpl(
    private val eventEmitter: EventEmitter,
    private val configService: ConfigService,
) : TimelineController {
    /**
     * Volatile, so a value written by a listener is visible to readers on other threads.
     */
    @Volatile
    override var currentTime: Double = 0.0
        private set

    /**
     * The listeners are kept in fields so that stop removes the very instances that start added.
     */
    private val onTimeChanged: (TimeChangedEvent) -> Unit = { currentTime = it.time }
    private val onSourceUnloaded: (SourceUnloadedEvent) -> Unit = { currentTime = 0.0 }

    fun start() {
        eventEmitter.addTypedListener(TimeChangedEvent::class, onTimeChanged)
        eventEmitter.addTypedListener(SourceUnloadedEvent::class, onSourceUnloaded)
    }

    fun stop() {
        eventEmitter.removeTypedListener(TimeChangedEvent::class, onTimeChanged)
        eventEmitter.removeTypedListener(SourceUnloadedEvent::class, onSourceUnloaded)
    }
}
