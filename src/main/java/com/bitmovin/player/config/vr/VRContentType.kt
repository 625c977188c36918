/*
 * The values VRConfiguration.vrContentType takes; NONE is its default.
 */
package com.bitmovin.player.config.vr

enum class VRContentType {
    NONE,
    SINGLE,
}
