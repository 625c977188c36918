/*
 * Creates track-type aware composite loaders with a fixed re-evaluation setting. It also remembers
 * the most recently created loader so that other code can query its per-type buffer positions.
 */
package com.bitmovin.player.source

import com.google.android.exoplayer2.source.CompositeSequenceableLoaderFactory
import com.google.android.exoplayer2.source.SequenceableLoader

open class CompositeLoaderFactory(private val reevaluationEnabled: Boolean) : CompositeSequenceableLoaderFactory {
    /** Last tracked instance of a TrackTypeCompositeLoader */
    var compositeLoader: TrackTypeCompositeLoader? = null
        private set

    override fun createCompositeSequenceableLoader(vararg loaders: SequenceableLoader): SequenceableLoader {
        val loader = create(loaders).apply {
            setReevaluationEnabled(reevaluationEnabled)
        }
        // Each call overwrites this reference, so earlier loaders can no longer be reached through
        // the factory.
        this.compositeLoader = loader
        return loader
    }
}
