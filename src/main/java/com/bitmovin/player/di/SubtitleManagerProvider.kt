package com.bitmovin.player.di

import com.bitmovin.player.core.subtitle.SubtitleService
import com.bitmovin.player.core.subtitle.SubtitleManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the subtitle manager. */
internal val SubtitleManagerProvider: (Scope, DefinitionParameters) -> SubtitleService = { scope, _ ->
    SubtitleManager(
        eventEmitter = scope.get(),
        config = scope.get(),
        liveLatencyController = scope.get(),
        audioTrackSelector = scope.get(),
        player = scope.get(),
        trackSelector = scope.get(),
    ).apply { start() }
}
