package com.bitmovin.player.core.deficiency

import android.content.Context
import com.bitmovin.player.api.event.data.WarningEvent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.services.deficiency.DeficiencyService

/**
 * Reports each deficiency to the player's listeners as a warning.
 */
internal class DeficiencyManager(
    private val context: Context,
    private val eventEmitter: EventEmitter
) : DeficiencyService {
    override fun report(warning: WarningEvent) = eventEmitter.emit(warning)
}
