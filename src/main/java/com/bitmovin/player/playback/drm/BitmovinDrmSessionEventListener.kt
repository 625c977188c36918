package com.bitmovin.player.playback.drm

import com.bitmovin.player.services.deficiency.DeficiencyService
import com.google.android.exoplayer2.drm.DrmSessionEventListener

/**
 * Hears a source's DRM session events for the [deficiencyService]. The engine stand-in opens no
 * sessions, so it delivers none.
 */
internal class BitmovinDrmSessionEventListener(
    private val deficiencyService: DeficiencyService,
) : DrmSessionEventListener
