package com.bitmovin.player.metadata.emsg

/**
 * A part that relays the SCTE tags of HLS media playlists.
 */
interface ScteTagListener
