/*
 * Collects the problems the player's parts find. A warning goes through report, and the
 * code-and-message overload wraps its pair in a WarningEvent first. An error goes through
 * onErrorWithMessage, which onError feeds with the cause's own message.
 */
package com.bitmovin.player.services.deficiency

import com.bitmovin.player.api.event.data.WarningEvent

/**
 * Where the player's parts report what went wrong: warnings that don't stop playback, and errors.
 */
interface DeficiencyService {
    fun report(warning: WarningEvent)

    fun report(code: Int, message: String) = report(WarningEvent(code, message))

    fun isRunning(): Boolean

    /**
     * With a null cause, the message passed on is null as well.
     */
    fun onError(code: Int, cause: Throwable?) = onErrorWithMessage(code, cause, cause?.message)

    fun onErrorWithMessage(code: Int, cause: Throwable?, message: String?)
}
