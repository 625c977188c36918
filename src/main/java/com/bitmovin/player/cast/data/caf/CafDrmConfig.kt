/*
 * DRM settings for a V3 receiver: the system, the license URL, optional headers and a credentials
 * flag.
 */
package com.bitmovin.player.cast.data.caf

import com.bitmovin.player.CafDrmSystem

class CafDrmConfig(
    val drmSystem: CafDrmSystem,
    val licenseUrl: String,
    val headers: Map<String, String>?,
    val withCredentials: Boolean,
)
