/*
 * Listener for GetAvailableSubtitlesEvent; as a fun interface, it can be implemented by a lambda.
 */
package com.bitmovin.player.services.cast.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.services.cast.event.data.GetAvailableSubtitlesEvent

fun interface OnGetAvailableSubtitlesListener : EventListener<GetAvailableSubtitlesEvent> {
    fun onGetAvailableSubtitles(event: GetAvailableSubtitlesEvent)
}
