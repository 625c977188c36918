package com.bitmovin.player.hls.drm

/**
 * A part that reads the DRM data of the loaded HLS playlists.
 */
interface HlsDrmReader
