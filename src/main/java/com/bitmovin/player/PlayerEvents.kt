/*
 * Turns each player state report from the receiver into a CastTimeUpdatedEvent on the player's
 * emitter. It listens only between start and stop.
 */
package com.bitmovin.player

import com.bitmovin.player.api.event.data.CastTimeUpdatedEvent
import com.bitmovin.player.cast.remote.CastMessagingService
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.services.cast.event.data.PlayerStateEvent

/**
 * Tells the player's listeners of each time the receiver reports, as a cast time update.
 */
internal class PlayerEvents(
    private val eventEmitter: EventEmitter,
    private val castMessagingService: CastMessagingService,
) : PlayerComponent() {
    override fun start() {
        super.start()
        // The listener is registered after the base start and removed before the base stop, so it
        // is active only while the component runs.
        castMessagingService.addListener(PlayerStateEvent::class, ::onPlayerState)
    }

    override fun stop() {
        castMessagingService.removeGlobalListener(::onPlayerState)
        super.stop()
    }

    /**
     * The report's contents are not read; each report only triggers an event that carries no data.
     */
    private fun onPlayerState(event: PlayerStateEvent) {
        eventEmitter.emit(CastTimeUpdatedEvent())
    }
}
