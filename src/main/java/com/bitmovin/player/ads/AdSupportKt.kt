/*
 * Holds the ads package's shared logger and reads the type of a scheduled item's current source.
 */
package com.bitmovin.player.ads

import com.bitmovin.player.config.advertising.AdSourceType
import org.slf4j.LoggerFactory

internal fun ScheduledAdItem.getSourceType(): AdSourceType {
    return adItem.sources[sourceIndex].type
}

internal val logger = LoggerFactory.getLogger(AdLoaderRouter::class.java)
