package com.bitmovin.player.exoplayer.source.chunk.schedule

/**
 * Schedules the loading of low-latency DASH chunks against the playback timeline.
 */
internal interface ChunkScheduler
