/*
 * The base of ad break types, supplying the duration of content replaced.
 */
package com.bitmovin.player.model.advertising

interface AdConfiguration {
    /**
     * Seconds of content that the ad replaces, or null if it replaces none.
     */
    val replaceContentDuration: Double?
}
