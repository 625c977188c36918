/*
 * Callback for FullscreenExitEvent; one lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.FullscreenExitEvent

fun interface OnFullscreenExitListener : EventListener<FullscreenExitEvent> {
    fun onFullscreenExit(event: FullscreenExitEvent)
}
