/*
 * A scheduled ad break: its id, schedule time and ads, plus the replaced duration.
 */
package com.bitmovin.player.model.advertising

interface AdBreak : AdConfiguration {
    val id: String
    val scheduleTime: Double
    val ads: List<Ad>
}
