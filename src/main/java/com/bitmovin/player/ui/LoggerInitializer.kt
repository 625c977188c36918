/*
 * Supplies one shared logger for top-level functions, which have no class of their own to name a
 * logger after.
 */
package com.bitmovin.player.ui

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal object LoggerInitializer {
    /**
     * The logger of the ui package's top-level functions, named after the web UI.
     */
    fun createLoggerForTopLevelMethods(): Logger = LoggerFactory.getLogger(PlayerUi::class.java)
}
