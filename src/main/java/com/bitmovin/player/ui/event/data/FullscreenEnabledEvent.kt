/*
 * An event with no data for entering fullscreen, heard through OnFullscreenEnabledListener.
 */
package com.bitmovin.player.ui.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent

class FullscreenEnabledEvent : BitmovinPlayerEvent()
