/*
 * A read-only view of one ad: its linearity and optional click-through URL.
 */
package com.bitmovin.player.model.advertising

interface Ad {
    val isLinear: Boolean
    val clickThroughUrl: String?
}
