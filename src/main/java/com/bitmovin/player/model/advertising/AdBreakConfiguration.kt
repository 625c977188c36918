/*
 * Configures an ad break by id and position string, with an optional skip delay.
 */
package com.bitmovin.player.model.advertising

interface AdBreakConfiguration : AdConfiguration {
    val id: String
    val position: String
    val skippableAfter: Double?
}
