package com.bitmovin.player.di

import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import com.bitmovin.player.DrmSessionManagerCache
import com.bitmovin.player.PlayerCore
import com.bitmovin.player.api.BufferApi
import com.bitmovin.player.api.LowLatencyApi
import com.bitmovin.player.api.VrApi
import com.bitmovin.player.config.TweaksConfiguration
import com.bitmovin.player.ads.AdEventListener
import com.bitmovin.player.ads.AdPlayerApi
import com.bitmovin.player.core.ads.isAdsSupported
import com.bitmovin.player.core.analytics.AnalyticsCollector
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.core.deficiency.DeficiencyService
import com.bitmovin.player.core.error.ErrorHandler
import com.bitmovin.player.core.error.ErrorMapper
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.analytics.impression.ImpressionTracker
import com.bitmovin.player.core.impression.SharedPrefsService
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.hls.drm.ManifestParser
import com.bitmovin.player.core.metadata.MetadataService
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.core.player.PlayerFactory
import com.bitmovin.player.core.player.TrackSelector
import com.bitmovin.player.quality.audio.AudioQualityController
import com.bitmovin.player.quality.video.VideoFrameRateProvider
import com.bitmovin.player.quality.video.VideoQualityController
import com.bitmovin.player.source.BitmovinMediaSourceFactory
import com.bitmovin.player.di.StreamProvider
import com.bitmovin.player.core.subtitle.SubtitleConstants
import com.bitmovin.player.thumbnail.ThumbnailController
import com.bitmovin.player.thumbnail.ThumbnailProvider
import com.bitmovin.player.thumbnail.ThumbnailRepository
import com.bitmovin.player.core.thumbnail.loader.ThumbnailLoader
import com.bitmovin.player.thumbnail.parser.MetadataRepository
import com.bitmovin.player.thumbnail.parser.ThumbnailParser
import com.bitmovin.player.core.timeline.TimelineController
import com.bitmovin.player.exoplayer.BufferLoadControl
import com.bitmovin.player.exoplayer.ExoPlayerAdapter
import com.bitmovin.player.exoplayer.trackselection.AudioFocusSource
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter
import com.bitmovin.player.exoplayer.source.BufferManager
import com.bitmovin.player.exoplayer.source.hls.chunk.ChunkScheduler
import com.bitmovin.player.util.DeviceInformationProvider
import com.bitmovin.player.util.Dispatcher
import com.bitmovin.player.util.Scheduler
import com.bitmovin.player.util.TimedEventSchedule
import com.bitmovin.player.vr.orientation.OrientationSensor
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelection
import java.util.Timer
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * With lite set, SharedPrefsService and the ad components are never registered. Any get() for them
 * then fails to resolve. Declaration order does not matter, because Koin resolves get() calls when
 * an instance is first requested.
 */
fun createPlayerModule(lite: Boolean): Module = module {
    // Using the main looper means the Handler below posts its work to the main thread.
    single<Looper> { androidContext().mainLooper }
    single<AssetManager> { androidContext().assets }
    single { Handler(get<Looper>()) }
    single { Dispatcher(get()) }
    single { DeviceInformationProvider() }
    single { MetadataService(get(), get(), get()) }
    single { ConfigService(get(), get(), get(), get(), get(), get(), get(), get()) }
    single { DeficiencyService(get()) }
    single { PlayerFactory(androidContext(), get(), get(), get()) }

    if (!lite) {
        single { SharedPrefsService(androidContext()) }
    }

    single { VideoFrameRateProvider() }
    single { PlayerCore(get(), get(), get(), get(), get(), get()) }

    // BufferApi, LowLatencyApi and VrApi all resolve to the same PlayerCore singleton, not to
    // separate instances.
    single<BufferApi> { get<PlayerCore>() }
    single<LowLatencyApi> { get<PlayerCore>() }
    single<VrApi> { get<PlayerCore>() }

    single<TrackSelection.Factory> { AdaptiveTrackSelection.Factory() }
    single { AudioFocusSource(get()) }
    single { BufferLoadControl(androidContext()) }
    single { BandwidthMeter() }
    single { 
        ExoPlayerAdapter(
            androidContext(), get(), get(), get(), get(), 
            emitAllPendingMetadataProvider(get()), 
            ttmlRegionWorkaroundProvider(get()), get(), get(), get(), isThreadCorrectionDisabled(get()), get() 
        ) 
    }

    // Declared with factory, so every injection point receives its own ChunkScheduler.
    factory { ChunkScheduler(get()) }
    single { DrmSessionManagerCache() }
    single { BufferManager(get(), get()) }
    single { ErrorMapper(get()) }
    single { ErrorHandler(get()) }

    single { LiveLatencyController(get(), get()) }

    // Each resolution creates a new schedule, so instances never share timed-event state.
    factory { TimedEventSchedule(get(), get()) }
    single { BitmovinMediaSourceFactory(get()) }
    single { StreamProvider(androidContext(), get(), get(), get(), get(), get(), get(), get()) }

    single { SubtitleConstants(androidContext(), get()) }
    // VideoFrameRateProvider is a single, so this controller and AudioQualityController read the
    // same instance.
    single { VideoQualityController(get<VideoFrameRateProvider>()) }
    single { PlaybackService(get<AnalyticsCollector>()) }
    single { AudioQualityController(androidContext(), get(), get(), get<VideoFrameRateProvider>()) }
    single { EventEmitter(get()) }
    single { ThumbnailController(androidContext(), get(), get(), get(), get(), get()) }
    single { ThumbnailRepository(androidContext(), get<AssetManager>()) }
    single { ThumbnailParser(androidContext(), get(), get()) }
    single { MetadataRepository(androidContext(), get<AssetManager>()) }
    single { ThumbnailLoader(get()) }
    single { ThumbnailProvider(androidContext(), get(), get<Scheduler>()) }
    single { TimelineController(get(), get(), get(), get()) }
    single { OrientationSensor(androidContext(), get(), get()) }
    single { 
        AnalyticsCollector(
            androidContext(), get(), get(), get(), get(), get(), get(), get(), get() 
        ) 
    }
    single { ManifestParser(get()) }
    single { Scheduler(get(), get()) }
    // Each resolution yields a new Timer, and each Timer runs its own background thread.
    factory { Timer() }
    // Each resolution creates a new tracker, but all of them share the single Scheduler.
    factory { ImpressionTracker(get(), get<Scheduler>()) }
    factory { TrackSelector(get(), get(), get()) }

    // Ad components are only registered when ads are supported and the full module is requested
    if (isAdsSupported() && !lite) {
        single { AdPlayerApi(get(), get()) }
        single { AdEventListener(get(), get()) }
    }
}
