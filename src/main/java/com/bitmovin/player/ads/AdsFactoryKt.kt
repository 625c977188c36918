/*
 * Creates the ad loader, progressive load handler, ad player, overlay and IMA companion slots, and
 * declares which content playback events an ad break holds back. Each function builds its object
 * directly with the arguments it is given.
 */
package com.bitmovin.player.ads

import android.content.Context
import android.view.ViewGroup
import com.bitmovin.player.AdBitmovinPlayer
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.PausedEvent
import com.bitmovin.player.api.event.data.StallEndedEvent
import com.bitmovin.player.api.event.data.StallStartedEvent
import com.bitmovin.player.config.advertising.CompanionAdContainer
import com.bitmovin.player.config.service.ConfigService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import kotlin.reflect.KClass

/**
 * Always returns the IMA-backed loader; a null display container is passed on unchanged.
 */
internal fun createAdLoader(
    context: Context,
    eventEmitter: EventEmitter,
    configService: ConfigService,
    timeService: LiveLatencyController,
    container: AdDisplayContainer?,
): AdLoader {
    return ImaAdLoader(context, eventEmitter, configService, timeService, container)
}

internal fun createProgressiveAdLoader(): AdLoadHandler {
    return AdLoadHandler()
}

internal fun createPlayer(context: Context): AdBitmovinPlayer = AdBitmovinPlayer(context)

internal fun createAdOverlay(context: Context, player: AdBitmovinPlayer, adContainer: ViewGroup?): VideoAdOverlay =
    VideoAdOverlay(context, player, adContainer)

/**
 * The return type is nullable, so callers have to handle a missing factory instance.
 */
internal fun getImaSdkFactory(): ImaSdkFactory? = ImaSdkFactory.getInstance()

/**
 * Builds one companion slot per container in list order, copying the container view, width and
 * height. An empty list gives an empty collection. This function calls the factory directly rather
 * than through getImaSdkFactory.
 */
internal fun createCompanionSlots(containers: List<CompanionAdContainer>): Collection<CompanionAdSlot> =
    containers.map { companion ->
        ImaSdkFactory.getInstance().createCompanionAdSlot().apply {
            setContainer(companion.container)
            setSize(companion.width, companion.height)
        }
    }

/**
 * The content's playback events that are held back while an ad break runs.
 */
internal fun filterOutPlaybackEvents(eventClass: KClass<out BitmovinPlayerEvent>): Boolean =
    eventClass == PausedEvent::class || eventClass == StallStartedEvent::class || eventClass == StallEndedEvent::class
