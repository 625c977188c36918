package com.bitmovin.player.model.buffer

import com.bitmovin.player.model.MediaType

/**
 * Holds the current and desired buffer filling level of a media buffer.
 */
public class BufferLevel(
    /**
     * The actual buffer level as a filling state in seconds.
     */
    public var level: Double = -1.0,
    /**
     * The target buffer level as a filling state of the buffer to be achieved in seconds.
     */
    public var targetLevel: Double = -1.0,
    /**
     * The media type this buffer holds
     */
    public var media: MediaType,
    /**
     * The buffer type
     */
    public var type: BufferType
) {
    public companion object {
        /**
         * Helper method to get a `bufferLevel` object in its initial state.
         *
         * @param media - The [MediaType] for the buffer to be used
         * @param type - The [BufferType] of the buffer
         * @return A new, unset buffer level object
         */
        @JvmStatic
        public fun createUnsetBufferLevel(media: MediaType, type: BufferType): BufferLevel {
            // Leaves level and targetLevel at -1.0, which marks the buffer as unset and distinct
            // from an empty buffer at 0.0.
            return BufferLevel(media = media, type = type)
        }
    }
}
