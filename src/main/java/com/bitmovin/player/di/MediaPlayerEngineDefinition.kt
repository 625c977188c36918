/*
 * Builds the ExoPlayer-backed media engine for the Koin scope. It wires in the scope's context,
 * main handler, track selector, load control and bandwidth meter, plus three settings from the
 * player's tweaks configuration. Each tweak helper falls back to a default TweaksConfiguration
 * when none is set.
 */
package com.bitmovin.player.di

import android.content.Context
import android.os.Handler
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.exoplayer.ExoPlayerImpl
import com.bitmovin.player.exoplayer.BufferLoadControl
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.exoplayer.trackselection.PlayerTrackSelector
import com.bitmovin.player.config.TweaksConfiguration
import com.bitmovin.player.config.service.ConfigService
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Returns a lambda rather than a Boolean, so playerConfiguration is read again each time the
 * engine invokes it and later changes are picked up.
 */
internal fun ttmlRegionWorkaroundProvider(configService: ConfigService) = { 
    (configService.playerConfiguration.tweaksConfiguration ?: TweaksConfiguration()).shouldApplyTtmlRegionWorkaround
}

/**
 * Unlike the two providers, this is read once when the engine is built; changes made afterwards do
 * not reach it.
 */
internal fun isThreadCorrectionDisabled(configService: ConfigService): Boolean = 
    (configService.playerConfiguration.tweaksConfiguration ?: TweaksConfiguration()).disableThreadCorrection

/**
 * Also a lambda, so the flag is evaluated on each invocation rather than fixed at construction.
 */
internal fun emitAllPendingMetadataProvider(configService: ConfigService) = { 
    (configService.playerConfiguration.tweaksConfiguration ?: TweaksConfiguration()).shouldEmitAllPendingMetadataOnStreamEnd 
}

internal object MediaPlayerEngineDefinition : Function2<Scope, DefinitionParameters, ExoPlayerAdapter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ExoPlayerAdapter {
        // ConfigService is resolved three times, once for each tweak argument.
        return ExoPlayerImpl(
            context = scope.get<Context>(),
            mainHandler = scope.get<Handler>(),
            trackSelector = scope.get<PlayerTrackSelector>(),
            loadControl = scope.get<BufferLoadControl>(),
            bandwidthMeter = scope.get<BandwidthMeter>(),
            shouldEmitAllPendingMetadataOnStreamEnd = emitAllPendingMetadataProvider(scope.get<ConfigService>()),
            shouldApplyTtmlRegionWorkaround = ttmlRegionWorkaroundProvider(scope.get<ConfigService>()),
            directRun = isThreadCorrectionDisabled(scope.get<ConfigService>()),
        )
    }
}
