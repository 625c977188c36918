@file:JvmName("CompositeLoaders")

package com.bitmovin.player.source

import com.google.android.exoplayer2.source.SequenceableLoader

/**
 * Static factory to create a new TrackTypeCompositeLoader instance from loaders
 */
fun create(loaders: Array<out SequenceableLoader>): TrackTypeCompositeLoader {
    // Each call builds a new loader, grouping the loaders by track type immediately.
    return TrackTypeCompositeLoader(loaders)
}
