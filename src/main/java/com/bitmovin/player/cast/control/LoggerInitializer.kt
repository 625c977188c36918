package com.bitmovin.player.cast.control

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Creates the logger of the lazily initialized package logger.
 */
internal class LoggerInitializer : () -> Logger {
    /**
     * The logger is named after CastPlaybackHandler, so its output appears under that class's
     * name.
     */
    override operator fun invoke(): Logger {
        return LoggerFactory.getLogger(CastPlaybackHandler::class.java)
    }
}
