/*
 * Keeps the track selector's codec priorities in step with the player configuration. While the
 * listener is registered, each update event leads to a fresh TrackSelectorConfig built from
 * ConfigService being assigned.
 */
package com.bitmovin.player.core.trackselection

import android.os.Handler
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.core.track.TrackSelector
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.bitmovin.player.util.TrackUtils

/**
 * From [start] until [stop], each configuration update gives [trackSelector] the codec priorities
 * of the player configuration, on [handler]'s thread.
 */
internal class TrackSelectionManager(
    private val eventEmitter: EventEmitter,
    private val config: ConfigService,
    private val deficiencyService: DeficiencyService,
    private val trackSelector: TrackSelector,
    private val handler: Handler,
) : PlayerComponent(), TrackSelectionService {
    /**
     * The listener only posts. The configuration is read when the posted task runs on the
     * handler's thread, not when the event fires.
     */
    private val onConfigurationUpdated: (ConfigurationUpdatedEvent) -> Unit = {
        handler.post { trackSelector.config = TrackUtils.toTrackSelectorConfig(config.playerConfiguration) }
    }

    override fun start() {
        super.start()
        eventEmitter.addTypedListener(ConfigurationUpdatedEvent::class, onConfigurationUpdated)
    }

    override fun stop() {
        // The listener is removed before super.stop(), the reverse of start, where super.start()
        // runs first.
        eventEmitter.removeTypedListener(ConfigurationUpdatedEvent::class, onConfigurationUpdated)
        super.stop()
    }
}
