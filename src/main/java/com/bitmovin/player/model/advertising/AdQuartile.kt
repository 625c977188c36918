/*
 * The three progress marks within an ad, listed in playback order.
 */
package com.bitmovin.player.model.advertising

enum class AdQuartile {
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
}
