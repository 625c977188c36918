/*
 * Dispatcher is a ScopeProvider. DefaultDispatcher gives each call a new scope with its own
 * SupervisorJob, so cancelling one scope leaves the others running.
 */
package com.bitmovin.player.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

interface Dispatcher : ScopeProvider

/**
 * Scopes on the background threads for I/O; a failing job does not cancel the others.
 */
class DefaultDispatcher : Dispatcher {
    override fun createScope() = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
