package com.bitmovin.player.config

class TweaksConfiguration : Configuration() {
    /**
     * Seconds between two TimeChanged events.
     */
    var timeChangedInterval = 0.2
    var shouldApplyTtmlRegionWorkaround = false
    var disableThreadCorrection = false
    var shouldEmitAllPendingMetadataOnStreamEnd = false
    var useFiletypeExtractorFallbackForHls: Boolean? = null
    var useDrmSessionForClearPeriods: Boolean? = null

    /**
     * Seconds between manifest refreshes of a local dynamic DASH source, or null for the default.
     */
    var localDynamicDashWindowUpdateInterval: Double? = null
    var bandwidthEstimateWeightLimit: Int? = null
}
