package com.bitmovin.player.cast.data.caf

/**
 * The custom data of a V3 media item: DRM, the source's metadata and the request options.
 */
class MediaInfoCustomData(
    val drm: CafDrmConfig?,
    val metadata: Map<String, String>?,
    val options: CafSourceOptions,
)
