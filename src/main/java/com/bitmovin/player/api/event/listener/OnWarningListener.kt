/*
 * Listener for warning events, with one method, so a lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.WarningEvent

fun interface OnWarningListener : EventListener<WarningEvent> {
    fun onWarning(event: WarningEvent)
}
