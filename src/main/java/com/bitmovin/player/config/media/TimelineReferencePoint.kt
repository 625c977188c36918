/*
 * Read by SourceConfiguration.startOffsetTimelineReference, which may also stay null.
 */
package com.bitmovin.player.config.media

/**
 * Whether a start offset counts from the start or from the end of the timeline.
 */
enum class TimelineReferencePoint {
    START,
    END,
}
