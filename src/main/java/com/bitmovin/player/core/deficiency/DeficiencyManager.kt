/*
 * Adapts DeficiencyService calls to emitter calls with no state of its own, so each report becomes
 * exactly one emitted event at once.
 */
package com.bitmovin.player.core.deficiency

import android.content.Context
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.data.WarningEvent
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.services.deficiency.DeficiencyService

/**
 * Reports each deficiency to the player's listeners as a warning, and each error as an error.
 */
internal class DeficiencyManager(
    private val context: Context,
    private val eventEmitter: EventEmitter
) : PlayerComponent(), DeficiencyService {
    override fun report(warning: WarningEvent) = eventEmitter.emit(warning)

    /**
     * Without a message the text is built from the code, so code 42 reads as Error 42.
     */
    override fun onErrorWithMessage(code: Int, cause: Throwable?, message: String?) =
        eventEmitter.emit(ErrorEvent(code, message ?: "Error $code"))
}
