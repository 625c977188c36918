/*
 * Declares the player's Koin dependency graph as one module whose contents depend on the lite
 * flag. Definitions registered with single share one instance per Koin container, while factory
 * ones build a new instance on every lookup. Those marked createdAtStart are instantiated eagerly
 * when the module loads rather than on first request. A lite module drops the shared-preferences
 * service and the ad components, and registers the rest identically.
 */
package com.bitmovin.player.di

import com.bitmovin.player.core.ads.isAdsSupported
import com.bitmovin.player.core.manifest.ManifestParserFactory
import com.bitmovin.player.exoplayer.trackselection.CustomTrackSelector
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun createPlayerModule(lite: Boolean): Module = module {
    single(definition = MainLooperDefinition)
    single(definition = AssetManagerProvider)
    single(definition = MainHandlerDefinition)
    single(definition = ScopeProvider)
    single(definition = DeviceInformationDefinition)
    // The metadata parts: EMSG events, SCTE cues and their schedule, and the HLS DRM tags.
    single(definition = EmsgTrackerProvider)
    // Eager creation means the relay exists from startup even if nothing resolves it; without
    // createdAtStart it would be built only at the first lookup.
    single(definition = ScteCueRelayProvider, createdAtStart = true)
    single(definition = PlayerConfigServiceProvider)
    single(definition = DeficiencyServiceProvider)
    single(definition = TrackSelectionServiceProvider, createdAtStart = true)

    // Lite builds skip this eagerly created preferences service entirely, so in lite mode there is
    // no definition for it to resolve.
    if (!lite) {
        single(definition = SharedPrefsServiceDefinition, createdAtStart = true)
    }

    single(definition = VideoFrameRateProviderDefinition)
    single(definition = PlayerCoreDefinition)

    single(definition = BufferApiDefinition)
    single(definition = LowLatencyApiDefinition)
    single(definition = VrApiDefinition)

    single(definition = AdaptiveTrackSelectionFactoryDefinition)
    // The bind adds CustomTrackSelector as a second type key for the same single instance, so
    // lookups by either type return one object.
    single(definition = PlayerTrackSelectorDefinition) bind CustomTrackSelector::class
    single(definition = BufferLoadControlDefinition)
    single(definition = BandwidthMeterDefinition)
    single(definition = MediaPlayerEngineDefinition)

    // As a factory, each lookup yields a fresh schedule, unlike the shared singles around it.
    factory(definition = ChunkScheduleDefinition)
    single(definition = DrmSessionManagerCacheDefinition)
    single(definition = BufferHealthCheckerDefinition)
    single { ManifestParserFactory() }

    single(definition = LatencyControllerProvider)

    factory(definition = TimedEventScheduleProvider)
    single(definition = MediaSourceFactoryDefinition)

    single(definition = SubtitleManagerProvider)
    single(definition = VideoQualityControllerProvider)
    single(definition = PlayerControllerProvider)
    single(definition = audioQualityControllerDefinition)
    single(definition = audioTrackSelectorDefinition)
    single(definition = BufferLevelProviderDefinition)
    single(definition = EventEmitterProvider)
    single(definition = ThumbnailControllerDefinition)
    single(definition = ThumbnailRepositoryDefinition)
    single(definition = ThumbnailParserDefinition)
    single(definition = WebVttThumbnailTrackParserDefinition)
    single(definition = ImpThumbnailParserDefinition)
    single(definition = ThumbnailProviderDefinition)
    single(definition = TimelineControllerDefinition)
    single(definition = OrientationSensorDefinition)
    single(definition = AnalyticsCollectorDefinition)
    single(definition = HlsDrmTrackerDefinition, createdAtStart = true)
    single(definition = SchedulerDefinition)
    // Timers, impression trackers and track selectors are factories, so each requester gets its
    // own instance.
    factory(definition = TimerDefinition)
    factory(definition = ImpressionTrackerDefinition)
    factory(definition = TrackSelectorDefinition)

    // Ad components are only registered when ads are supported and the full module is requested
    if (isAdsSupported() && !lite) {
        single(definition = AdEventProvider)
        single(definition = AdManagerProvider)
    }
}
