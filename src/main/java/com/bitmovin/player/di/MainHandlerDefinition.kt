package com.bitmovin.player.di

import android.os.Handler
import android.os.Looper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returning an instance of [Handler] bound to the [Looper] provided by the [Scope].
 */
internal object MainHandlerDefinition : Function2<Scope, DefinitionParameters, Handler> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): Handler {
        // The Handler posts to whichever Looper the scope provides, not necessarily the main one.
        val looper = scope.get<Looper>()
        return Handler(looper)
    }
}
