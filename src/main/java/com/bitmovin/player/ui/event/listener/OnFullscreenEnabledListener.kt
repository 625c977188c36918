/*
 * As a fun interface, it lets Kotlin callers pass a lambda that receives the
 * FullscreenEnabledEvent.
 */
package com.bitmovin.player.ui.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.ui.event.data.FullscreenEnabledEvent

fun interface OnFullscreenEnabledListener : EventListener<FullscreenEnabledEvent> {
    fun onFullscreenEnabled(event: FullscreenEnabledEvent)
}
