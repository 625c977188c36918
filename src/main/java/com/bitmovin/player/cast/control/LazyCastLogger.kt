/*
 * Exposes a package-wide logger that LoggerInitializer builds on first access.
 */
package com.bitmovin.player.cast.control

import org.slf4j.Logger
import kotlin.Lazy

private val lazyLogger: Lazy<Logger> = lazy(LoggerInitializer())

internal val logger get() = lazyLogger.value
