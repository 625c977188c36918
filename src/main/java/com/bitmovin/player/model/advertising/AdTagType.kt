/*
 * The two formats an ad tag can have: VAST or VMAP.
 */
package com.bitmovin.player.model.advertising

enum class AdTagType {
    VAST,
    VMAP,
}
