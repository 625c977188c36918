package com.bitmovin.player.core.impression

import com.bitmovin.player.core.EventRegistry

/**
 * Reports each loaded source to the licensing server.
 */
interface ImpressionService : EventRegistry
