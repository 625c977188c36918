package com.bitmovin.player.di

import android.content.Context
import android.os.Handler
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.exoplayer.ExoPlayerImpl
import com.bitmovin.player.exoplayer.audio.AudioFocusSource
import com.bitmovin.player.exoplayer.BufferLoadControl
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.config.service.ConfigService
import kotlin.jvm.functions.Function2
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Binds ExoPlayerImpl as the ExoPlayerAdapter. The three flag arguments are computed from
 * ConfigService here, at construction. No start call is made.
 */
internal object MediaPlayerEngineDefinition : Function2<Scope, DefinitionParameters, ExoPlayerAdapter> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ExoPlayerAdapter {
        return ExoPlayerImpl(
            context = scope.get<Context>(),
            handler = scope.get<Handler>(),
            audioFocusSource = scope.get<AudioFocusSource>(),
            bufferLoadControl = scope.get<BufferLoadControl>(),
            bandwidthMeter = scope.get<BandwidthMeter>(),
            emitAllPendingMetadata = emitAllPendingMetadataProvider(scope.get<ConfigService>()),
            ttmlRegionWorkaround = ttmlRegionWorkaroundProvider(scope.get<ConfigService>()),
            isThreadCorrectionDisabled = isThreadCorrectionDisabled(scope.get<ConfigService>()),
        )
    }
}
