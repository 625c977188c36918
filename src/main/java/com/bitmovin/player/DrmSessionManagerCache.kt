/*
 * Keeps DRM session managers keyed by the DRM configuration they were made for, so several items
 * with equal configurations can reuse one manager.
 */
package com.bitmovin.player

import com.bitmovin.player.config.drm.DRMConfiguration

/**
 * The DRM session managers kept alive for reuse, by the DRM configuration they were made for.
 */
internal class DrmSessionManagerCache {
    /**
     * Keys are matched by the configuration's equals and hashCode. Entries are never removed.
     */
    private val managers = HashMap<DRMConfiguration, CachedDrmSessionManager>()

    /**
     * Both accessors lock this instance, so reads and writes from different threads don't
     * interleave on the map.
     */
    @Synchronized
    operator fun get(drmConfiguration: DRMConfiguration): CachedDrmSessionManager? = managers[drmConfiguration]

    @Synchronized
    operator fun set(drmConfiguration: DRMConfiguration, drmSessionManager: CachedDrmSessionManager) {
        // A second manager for an equal configuration replaces the first.
        managers[drmConfiguration] = drmSessionManager
    }
}
