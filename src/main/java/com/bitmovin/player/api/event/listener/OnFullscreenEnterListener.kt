/*
 * Callback for FullscreenEnterEvent; as a fun interface, one lambda can implement it.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.FullscreenEnterEvent

fun interface OnFullscreenEnterListener : EventListener<FullscreenEnterEvent> {
    fun onFullscreenEnter(event: FullscreenEnterEvent)
}
