package com.bitmovin.player.offline

/**
 * The remaining durations of an offline DRM license, in seconds.
 */
public data class DrmLicenseInformation(val licenseDuration: Long, val playbackDuration: Long)
