/*
 * Receives ErrorEvent, with its code and a message that is never null, through onError.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.ErrorEvent

fun interface OnErrorListener : EventListener<ErrorEvent> {
    fun onError(event: ErrorEvent)
}
