package com.bitmovin.player.offline.service

import com.bitmovin.player.offline.options.OfflineOptionEntryState

/**
 * The state of one download, as the download service reports it.
 */
public class BitmovinDownloadState internal constructor(public val id: String, public val state: OfflineOptionEntryState)
