/*
 * Lists the DRM systems a CAF receiver can be told about; the names are sent as they are written.
 */
package com.bitmovin.player

/**
 * The DRM systems a CAF (V3) receiver is told about in a media item's custom data.
 */
enum class CafDrmSystem {
    Widevine,
    Clearkey,
    Playready,
}
