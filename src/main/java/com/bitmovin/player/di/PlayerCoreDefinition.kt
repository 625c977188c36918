/*
 * Assembles a PlayerCore by taking each of its collaborators from the Koin scope and passing them
 * positionally to its constructor. Every dependency is required except the ad player API. That one
 * is resolved with getOrNull, so the core can still be built when no ad support is registered.
 * Some resolved objects, such as the BufferApi, LowLatencyApi and VrApi, match the types that
 * sibling definitions like BufferApiDefinition, LowLatencyApiDefinition and VrApiDefinition
 * return.
 */
package com.bitmovin.player.di

import android.content.Context
import com.bitmovin.player.DrmSessionManagerCache
import com.bitmovin.player.PlayerCore
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.ads.AdPlayerApi
import com.bitmovin.player.core.analytics.AnalyticsCollector
import com.bitmovin.player.audio.AudioTrackSelector
import com.bitmovin.player.buffer.BufferLevelProvider
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.deficiency.DeficiencyService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.core.manifest.ManifestParserFactory
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.quality.audio.AudioQualityController
import com.bitmovin.player.quality.video.VideoFrameRateProvider
import com.bitmovin.player.quality.video.VideoQualityController
import com.bitmovin.player.core.subtitle.SubtitleService
import com.bitmovin.player.thumbnail.ThumbnailProvider
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.exoplayer.trackselection.PlayerTrackSelector
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.source.BitmovinMediaSourceFactory
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Given all the dependencies of the [PlayerCore] it will return a new instance of it.
 * The [AdPlayerApi] is optional and may be null.
 */
internal object PlayerCoreDefinition : Function2<Scope, DefinitionParameters, PlayerCore> {
    /**
     * The parameters are ignored and every input comes from the scope. Each required get throws a
     * Koin exception when its type has no definition, so one missing registration stops the whole
     * core from being built.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PlayerCore {
        val androidContext = scope.get<Context>()
        val eventEmitter = scope.get<EventEmitter>()
        val configService = scope.get<ConfigService>()
        val deficiencyService = scope.get<DeficiencyService>()
        val liveLatencyController = scope.get<LiveLatencyController>()
        val playbackService = scope.get<PlaybackService>()
        val bufferLevelProvider = scope.get<BufferLevelProvider>()
        val subtitleService = scope.get<SubtitleService>()
        val thumbnailProvider = scope.get<ThumbnailProvider>()
        val audioTrackSelector = scope.get<AudioTrackSelector>()
        val videoQualityController = scope.get<VideoQualityController>()
        val audioQualityController = scope.get<AudioQualityController>()
        val analyticsCollector = scope.get<AnalyticsCollector>()
        // getOrNull yields null instead of failing when no AdPlayerApi is defined, and that null
        // is passed straight into PlayerCore.
        val adPlayerApi = scope.getOrNull<AdPlayerApi>()
        val videoFrameRateProvider = scope.get<VideoFrameRateProvider>()
        val bufferApi = scope.get<BufferApi>()
        val lowLatencyApi = scope.get<LowLatencyApi>()
        val vrApi = scope.get<VrApi>()
        val trackSelector = scope.get<PlayerTrackSelector>()
        val bandwidthMeter = scope.get<BandwidthMeter>()
        val source = scope.get<BitmovinMediaSourceFactory>()
        val drmSessionManagerCache = scope.get<DrmSessionManagerCache>()
        val exoPlayerAdapter = scope.get<ExoPlayerAdapter>()
        // This is resolved last but passed to the constructor right after adPlayerApi. The order
        // of these lookups does not matter; only the argument order below does.
        val manifestParserFactory = scope.get<ManifestParserFactory>()
        // The arguments are positional, so their order must match the PlayerCore constructor
        // exactly. Swapping two arguments of compatible types would still compile but would wire
        // the wrong objects.
        return PlayerCore(
            androidContext,
            eventEmitter,
            configService,
            deficiencyService,
            liveLatencyController,
            playbackService,
            bufferLevelProvider,
            subtitleService,
            thumbnailProvider,
            audioTrackSelector,
            videoQualityController,
            audioQualityController,
            analyticsCollector,
            adPlayerApi,
            manifestParserFactory,
            videoFrameRateProvider,
            bufferApi,
            lowLatencyApi,
            vrApi,
            trackSelector,
            bandwidthMeter,
            source,
            drmSessionManagerCache,
            exoPlayerAdapter,
        )
    }
}
