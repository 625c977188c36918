/*
 * Models a thumbnail load outcome as either the raw image bytes or a warning event describing why
 * loading failed.
 */
package com.bitmovin.player.thumbnail

import com.bitmovin.player.api.event.data.WarningEvent

internal sealed class ThumbnailLoaderResult {
    data class Success(val data: ByteArray) : ThumbnailLoaderResult() {
        /**
         * Compares array contents instead of array identity, and hashCode below uses
         * contentHashCode to match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Success

            if (!data.contentEquals(other.data)) return false

            return true
        }

        override fun hashCode(): Int {
            return data.contentHashCode()
        }
    }

    data class Failure(val warning: WarningEvent) : ThumbnailLoaderResult()
}
