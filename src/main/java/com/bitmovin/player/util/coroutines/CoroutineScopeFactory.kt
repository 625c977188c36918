/*
 * Builds a scope from a ScopeContext. Its coroutines run on the context's dispatcher until the
 * scope is cancelled.
 */
package com.bitmovin.player.util.coroutines

import com.bitmovin.player.util.ScopeContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object CoroutineScopeFactory {
    /**
     * A failing coroutine does not cancel the scope's others.
     */
    fun create(scopeContext: ScopeContext): CoroutineScope = CoroutineScope(SupervisorJob() + scopeContext.context)
}
