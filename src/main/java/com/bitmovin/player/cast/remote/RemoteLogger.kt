/*
 * Logger shared by the package, named after CustomChannelMessagingService, which uses it for its
 * debug output.
 */
package com.bitmovin.player.cast.remote

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal val logger: Logger = LoggerFactory.getLogger(CustomChannelMessagingService::class.java)
