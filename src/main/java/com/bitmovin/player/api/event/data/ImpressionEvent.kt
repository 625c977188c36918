/*
 * Player event that carries an ImpressionData payload to its listeners.
 */
package com.bitmovin.player.api.event.data

import com.bitmovin.player.analytics.impression.ImpressionData

data class ImpressionEvent constructor(
    val data: ImpressionData,
) : BitmovinPlayerEvent()
