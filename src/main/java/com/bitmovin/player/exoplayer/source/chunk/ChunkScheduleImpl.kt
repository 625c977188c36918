package com.bitmovin.player.exoplayer.source.chunk

import com.bitmovin.player.core.timeline.TimelineController
import com.bitmovin.player.exoplayer.source.chunk.schedule.ChunkScheduler

/**
 * Schedules chunks by the playback position that [timelineController] follows.
 */
internal class ChunkScheduleImpl(
    private val timelineController: TimelineController,
) : ChunkScheduler
