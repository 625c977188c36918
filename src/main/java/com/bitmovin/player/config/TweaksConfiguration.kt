/*
 * Fine-grained switches for special cases in playback, subtitles, metadata, HLS, DRM, DASH and
 * bandwidth estimation. It can also hold an optional read-only ExoPlayer cache.
 */
package com.bitmovin.player.config

import com.google.android.exoplayer2.upstream.cache.Cache

class TweaksConfiguration : Configuration() {
    /**
     * Seconds between two TimeChanged events.
     */
    var timeChangedInterval = 0.2
    var shouldApplyTtmlRegionWorkaround = false
    var disableThreadCorrection = false
    var shouldEmitAllPendingMetadataOnStreamEnd = false
    /**
     * Nullable so that "not set" can differ from an explicit true or false.
     */
    var useFiletypeExtractorFallbackForHls: Boolean? = null
    var useDrmSessionForClearPeriods: Boolean? = null

    /**
     * Seconds between manifest refreshes of a local dynamic DASH source, or null for the default.
     */
    var localDynamicDashWindowUpdateInterval: Double? = null
    /**
     * Null when no limit is set.
     */
    var bandwidthEstimateWeightLimit: Int? = null
    /** A cache that playback reads from (never writes to); null for none. */
    var exoPlayerCache: Cache? = null
}
