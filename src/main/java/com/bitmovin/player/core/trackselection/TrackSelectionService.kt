package com.bitmovin.player.core.trackselection

import com.bitmovin.player.core.EventRegistry

/**
 * Keeps the player's track selector in line with its configuration.
 */
internal interface TrackSelectionService : EventRegistry
