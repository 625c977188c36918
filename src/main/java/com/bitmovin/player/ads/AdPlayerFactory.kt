/*
 * Builds the ad playback stack: one AdEventTracker shared by an AdPlaybackController and an
 * AdPlayerEventHandler. The handler both receives the controller's scheduled items and listens to
 * the video ad player, and callers get the controller.
 */
package com.bitmovin.player.ads

import android.os.Handler
import com.bitmovin.player.VideoAdPlayer
import com.bitmovin.player.cast.control.PlaybackService
import com.bitmovin.player.events.bus.EventEmitter
import com.bitmovin.player.latency.LiveLatencyController

internal object AdPlayerFactory {

    fun createAdController(
        videoAdPlayer: VideoAdPlayer,
        eventEmitter: EventEmitter,
        timeService: LiveLatencyController,
        playbackService: PlaybackService
    ): AdPlayer {

        val adEventProcessor = AdEventTracker(eventEmitter, timeService)
        val controller =
            AdPlaybackController(eventEmitter, timeService, playbackService, adEventProcessor)
        val eventHandler = AdPlayerEventHandler(controller, videoAdPlayer, adEventProcessor)

        // The handler needs the controller at construction, so the controller gets the handler as
        // its callback afterward.
        controller.setCallback(eventHandler)
        videoAdPlayer.addListener(eventHandler)

        return controller
    }

    fun createAdPlayer(
        videoAdPlayer: VideoAdPlayer,
        eventEmitter: EventEmitter,
        timeService: LiveLatencyController,
        playbackService: PlaybackService,
        mainHandler: Handler
    ): AdPlayer {
        // The progressive queue is the controller's twin: ads of this type play through the same
        // controller and event tracker.
        return createAdController(videoAdPlayer, eventEmitter, timeService, playbackService)
    }

}
