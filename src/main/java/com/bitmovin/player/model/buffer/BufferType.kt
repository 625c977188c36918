/*
 * Picks which side of the playback position a buffer setting concerns.
 */
package com.bitmovin.player.model.buffer

enum class BufferType {
    /**
     * The buffer ahead of the playback position.
     */
    FORWARD_DURATION,

    /**
     * The buffer behind the playback position.
     */
    BACKWARD_DURATION,
}
