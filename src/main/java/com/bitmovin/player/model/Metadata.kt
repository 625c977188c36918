package com.bitmovin.player.model

import com.bitmovin.player.model.emsg.EventMessage

/**
 * Timed metadata entries that start at [startTime] (seconds).
 */
data class Metadata(val entries: List<EventMessage>, val startTime: Double)
