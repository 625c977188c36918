package com.bitmovin.player.di

import com.bitmovin.player.metadata.emsg.ScteCueRelay
import com.bitmovin.player.metadata.emsg.ScteTagListener
import com.bitmovin.player.latency.LiveLatencyController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the scte cue relay. */
internal val ScteCueRelayProvider: (Scope, DefinitionParameters) -> ScteTagListener = { scope, _ ->
    ScteCueRelay(
        handler = scope.get(),
        eventEmitter = scope.get(),
        exoPlayer = scope.get(),
        schedule = scope.get(),
        dashEventStreamMetadataTranslator = scope.get(),
        timeService = scope.get<LiveLatencyController>(),
    ).apply { start() }
}
