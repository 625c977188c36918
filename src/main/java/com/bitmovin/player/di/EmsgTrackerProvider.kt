package com.bitmovin.player.di

import com.bitmovin.player.metadata.emsg.EmsgMetadataTracker
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the stream emsg parser. */
internal val EmsgTrackerProvider: (Scope, DefinitionParameters) -> EmsgMetadataTracker = { scope, _ ->
    EmsgMetadataTracker(
        eventEmitter = scope.get(),
        exoPlayer = scope.get(),
    )
}
