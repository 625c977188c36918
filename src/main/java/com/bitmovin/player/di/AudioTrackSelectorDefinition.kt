package com.bitmovin.player.di

import com.bitmovin.player.audio.AudioTrackSelector
import com.bitmovin.player.audio.LocalAudioTrackManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// Creates the audio track selector from the scope's dependencies and starts it.
internal val audioTrackSelectorDefinition: Scope.(DefinitionParameters) -> AudioTrackSelector = {
    LocalAudioTrackManager(
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
    ).apply { start() }
}
