package com.bitmovin.player.config.advertising

import android.view.ViewGroup

/**
 * Describes a view container for displaying companion ads together with an ad size.
 * @param container View container that shows companion ads.
 * @param width The width of the container.
 * @param height The height of the container.
 */
data class CompanionAdContainer(
    val container: ViewGroup,
    val width: Int,
    val height: Int
)
