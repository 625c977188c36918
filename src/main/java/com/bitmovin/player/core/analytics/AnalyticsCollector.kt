package com.bitmovin.player.core.analytics

import com.bitmovin.player.core.EventRegistry

/**
 * Follows the viewer's orientation while a VR source is loaded.
 */
interface AnalyticsCollector : EventRegistry {
    /**
     * Yaw, pitch and roll in degrees; null while no orientation is known.
     */
    val viewingDirection: FloatArray?
}
