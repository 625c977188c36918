/*
 * Whether a V3 receiver sends segment and manifest requests with credentials.
 */
package com.bitmovin.player.cast.data.caf

class CafSourceOptions(
    val segmentRequestsWithCredentials: Boolean,
    val manifestRequestsWithCredentials: Boolean,
)
