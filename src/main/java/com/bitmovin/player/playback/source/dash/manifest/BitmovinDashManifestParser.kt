package com.bitmovin.player.playback.source.dash.manifest

import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser

/**
 * The player's DASH manifest parser: the engine's.
 */
internal class BitmovinDashManifestParser : DashManifestParser()
