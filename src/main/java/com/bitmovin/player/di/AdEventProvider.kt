package com.bitmovin.player.di

import com.bitmovin.player.ads.AdEventListener
import com.bitmovin.player.ads.AdPlaybackEventForwarder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/** Definition of the AdEvent listener. */
internal val AdEventProvider: (Scope, DefinitionParameters) -> AdEventListener = { scope, _ ->
    AdPlaybackEventForwarder(
        eventEmitter = scope.get(),
    )
}
