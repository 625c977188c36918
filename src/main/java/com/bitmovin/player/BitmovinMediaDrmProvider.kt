package com.bitmovin.player

import com.bitmovin.player.config.drm.DRMConfiguration
import com.bitmovin.player.services.deficiency.DeficiencyService
import com.google.android.exoplayer2.drm.ExoMediaDrm

/**
 * Opens the platform DRM for [drmConfiguration]'s scheme. The engine stand-in decodes nothing and
 * asks it for no DRM.
 */
internal class BitmovinMediaDrmProvider(
    private val deficiencyService: DeficiencyService,
    private val drmConfiguration: DRMConfiguration,
) : ExoMediaDrm.Provider
