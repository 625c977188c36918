package com.bitmovin.player.di

import com.bitmovin.player.ads.AdManager
import com.bitmovin.player.ads.AdPlayerApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the Ad manager. */
internal val AdManagerProvider: (Scope, DefinitionParameters) -> AdPlayerApi = { scope, _ ->
    AdManager(
        applicationContext = scope.get(),
        eventEmitter = scope.get(),
        config = scope.get(),
        liveLatencyController = scope.get(),
        playbackService = scope.get(),
        adEventListener = scope.get(),
    ).apply { start() }
}
