package com.bitmovin.player.di

import com.bitmovin.player.ads.AdManager
import com.bitmovin.player.ads.AdPlayerApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the Ad manager. */
internal val AdManagerProvider: (Scope, DefinitionParameters) -> AdPlayerApi = { scope, _ ->
    AdManager(
        context = scope.get(),
        eventEmitter = scope.get(),
        configService = scope.get(),
        timeService = scope.get(),
        playbackService = scope.get(),
        adPlaybackEventSender = scope.get(),
    ).apply { start() }
}
