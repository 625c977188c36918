/*
 * As a fun interface, it lets Kotlin callers pass a lambda that receives the
 * FullscreenDisabledEvent.
 */
package com.bitmovin.player.ui.event.listener

import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.ui.event.data.FullscreenDisabledEvent

fun interface OnFullscreenDisabledListener : EventListener<FullscreenDisabledEvent> {
    fun onFullscreenDisabled(event: FullscreenDisabledEvent)
}
