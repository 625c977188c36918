package com.bitmovin.player.di

import com.bitmovin.player.quality.audio.AudioQualityController
import com.bitmovin.player.quality.audio.LocalAudioQualityController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Creates the audio quality controller from the scope's dependencies and starts it.
internal val audioQualityControllerDefinition: Scope.(DefinitionParameters) -> AudioQualityController = {
    LocalAudioQualityController(
        get(),
        get(),
        get(),
        get(),
        get(),
    ).apply { start() }
}
