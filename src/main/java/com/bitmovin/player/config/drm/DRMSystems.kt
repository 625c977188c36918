/*
 * Holds the DRM system UUIDs; @JvmField exposes them as static fields to Java callers.
 */
package com.bitmovin.player.config.drm

import java.util.UUID

/**
 * The system ids of the supported DRM systems.
 */
object DRMSystems {
    @JvmField
    val WIDEVINE_UUID: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

    @JvmField
    val CLEARKEY_UUID: UUID = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e")
}
