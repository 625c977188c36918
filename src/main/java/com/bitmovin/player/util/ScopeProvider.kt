/*
 * Dispatcher implements this, and ImpThumbnailParser runs its loads on such a scope's dispatcher.
 */
package com.bitmovin.player.util

import kotlinx.coroutines.CoroutineScope

/**
 * Makes the coroutine scopes that the player's parts load in.
 */
interface ScopeProvider {
    fun createScope(): CoroutineScope
}
