package com.bitmovin.player.exoplayer.source.manifest

import com.google.android.exoplayer2.upstream.DataSource

/**
 * Where the media that a manifest names loads from.
 */
internal class ManifestSource(val dataSourceFactory: DataSource.Factory)
