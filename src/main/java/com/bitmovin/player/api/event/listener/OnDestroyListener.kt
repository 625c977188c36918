/*
 * Callback for DestroyEvent; a fun interface with a single method.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.DestroyEvent

fun interface OnDestroyListener : EventListener<DestroyEvent> {
    fun onDestroy(event: DestroyEvent)
}
