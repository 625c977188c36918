package com.bitmovin.player.util.extensions

import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.config.media.SourceItem

/** The DRM configuration that the item's source plays with: its first one, or null without DRM. */
internal val SourceItem.asSourceDrmConfig: DRMConfiguration?
    get() = drmConfigurations.firstOrNull()
