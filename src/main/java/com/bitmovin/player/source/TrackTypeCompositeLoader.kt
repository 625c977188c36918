/*
 * Groups the child loaders by track type once, at construction, and answers buffer queries per
 * type, with video as primary and audio as secondary. The buffered position for a type is the
 * minimum over that type's loaders, and the buffer start is the maximum, giving the range that all
 * of them cover. A type with no loaders falls back to the whole composite's value. Buffer
 * re-evaluation can be switched off, in which case reevaluateBuffer does nothing.
 */
package com.bitmovin.player.source

import android.util.SparseArray
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.source.CompositeSequenceableLoader
import com.google.android.exoplayer2.source.SequenceableLoader
import kotlin.math.max
import kotlin.math.min

/**
 * CompositeSequenceableLoader that is track-type aware and can return aggregated buffering
 * information for each track type.
 *
 * Buffer re-evaluation can be disabled.
 */
class TrackTypeCompositeLoader(loaders: Array<out SequenceableLoader>) : CompositeSequenceableLoader(loaders) {

    val primaryBufferedPositionUs: Long
        get() = getBufferedPositionUsForType(C.TRACK_TYPE_VIDEO)

    val secondaryBufferedPositionUs: Long
        get() = getBufferedPositionUsForType(C.TRACK_TYPE_AUDIO)

    val secondaryBufferStartPositionUs: Long
        get() = getBufferStartPositionUsForType(C.TRACK_TYPE_AUDIO)

    val primaryBufferStartPositionUs: Long
        get() = getBufferStartPositionUsForType(C.TRACK_TYPE_VIDEO)

    private val loadersByType = SparseArray<MutableList<SequenceableLoader>>()
    private var reevaluationAllowed = true

    init {
        groupLoadersByType()
    }

    private fun groupLoadersByType() {
        for (loader in loaders) {
            val type = loader.trackType
            // For an unseen type, get returns a fresh empty list, which put then stores. For a
            // known type it returns the stored list, and put simply stores it again.
            val groupLoaders = loadersByType.get(type, mutableListOf())

            groupLoaders.add(loader)
            loadersByType.put(type, groupLoaders)
        }
    }

    fun setReevaluationEnabled(enabled: Boolean) {
        this.reevaluationAllowed = enabled
    }

    override fun reevaluateBuffer(positionUs: Long) {
        // When disabled, already-loaded media is left untouched instead of being passed to the
        // base class's re-evaluation.
        if (!reevaluationAllowed) {
            return
        }
        super.reevaluateBuffer(positionUs)
    }

    fun getBufferedPositionUsForType(type: Int): Long {
        val typeLoaders = loadersByType.get(type) ?: return bufferedPositionUs

        // Example: video loaders at 4000000 and 6000000 µs fold from Long.MAX_VALUE down to
        // 4000000, the point up to which every video loader has data.
        return typeLoaders.fold(Long.MAX_VALUE) { acc: Long, loader: SequenceableLoader ->
            min(loader.bufferedPositionUs, acc)
        }
    }

    fun getBufferStartPositionUsForType(type: Int): Long {
        val typeLoaders = loadersByType.get(type) ?: return bufferStartPositionUs

        // Example: buffer starts of 1000000 and 2000000 µs fold up from Long.MIN_VALUE to 2000000,
        // the earliest position that every loader of the type still holds.
        return typeLoaders.fold(Long.MIN_VALUE) { acc: Long, loader: SequenceableLoader ->
            max(loader.bufferStartPositionUs, acc)
        }
    }

}
