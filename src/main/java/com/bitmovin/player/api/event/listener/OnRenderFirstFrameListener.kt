/*
 * Callback for RenderFirstFrameEvent, which carries only the inherited timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.RenderFirstFrameEvent

fun interface OnRenderFirstFrameListener : EventListener<RenderFirstFrameEvent> {
    fun onRenderFirstFrame(event: RenderFirstFrameEvent)
}
