/*
 * Holds one shared logger, named after CastPlayer, for the cast control code's debug messages.
 */
package com.bitmovin.player.cast.control

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal object CastLogger {
    val logger: Logger = LoggerFactory.getLogger(CastPlayer::class.java)
}
