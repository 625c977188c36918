package com.bitmovin.player

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager

/**
 * A session manager that [DrmSessionManagerCache] keeps, so that sources of several items share it.
 */
internal class CachedDrmSessionManager(
    private val drmSessionManager: DefaultDrmSessionManager,
) : DrmSessionManager by drmSessionManager
