package com.bitmovin.player.services.deficiency

import com.bitmovin.player.api.event.data.WarningEvent

/**
 * Where the player's parts report what went wrong without stopping playback.
 */
interface DeficiencyService {
    fun report(warning: WarningEvent)

    fun report(code: Int, message: String) = report(WarningEvent(code, message))
}
