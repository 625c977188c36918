/*
 * Carries the old and the new scaling mode to OnScalingModeChangedListener.
 */
package com.bitmovin.player.ui.event.data

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.ui.ScalingMode

data class ScalingModeChangedEvent(
    val from: ScalingMode,
    val to: ScalingMode
) : BitmovinPlayerEvent()
