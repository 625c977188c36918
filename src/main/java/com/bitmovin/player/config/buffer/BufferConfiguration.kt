/*
 * Buffer thresholds for starting and restarting playback, plus the buffer settings shared by audio
 * and video.
 */
package com.bitmovin.player.config.buffer

import com.bitmovin.player.config.Configuration

class BufferConfiguration : Configuration() {
    /**
     * Seconds buffered before playback starts, and before it resumes after a stall.
     */
    var startupThreshold = 2.5
    var restartThreshold = 5.0
    /**
     * A default media type configuration exists from the start; null is allowed.
     */
    var audioAndVideo: BufferMediaTypeConfiguration? = BufferMediaTypeConfiguration()
}
