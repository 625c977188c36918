/*
 * Ad configuration holding only an optional duration of the content that the ad replaces.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.model.advertising.AdConfiguration

data class DefaultAdConfiguration(
    override val replaceContentDuration: Double?
) : AdConfiguration
