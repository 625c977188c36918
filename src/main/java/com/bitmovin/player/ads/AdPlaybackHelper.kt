/*
 * Posts play and pause calls for the ad player or the content service onto the given handler, so
 * each runs later on that handler's thread rather than in the caller. It also reads the tag of a
 * scheduled ad's chosen source and moves content past the stretch an ad replaces.
 */
package com.bitmovin.player.ads

import android.os.Handler
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.latency.LiveLatencyController
import com.bitmovin.player.cast.control.PlaybackService

internal fun ScheduledAdItem.currentAdTag(): String = getAdTag(this)

internal fun playAd(player: BitmovinPlayer, handler: Handler) {
    postPlayAd(player, handler)
}

internal fun pauseAd(player: BitmovinPlayer, handler: Handler) {
    postPauseAd(player, handler)
}

internal fun PlaybackService.playContent(handler: Handler) {
    postPlayContent(this, handler)
}

internal fun PlaybackService.pauseContent(handler: Handler) {
    postPauseContent(this, handler)
}

private fun getAdTag(adItem: ScheduledAdItem): String {
    // sourceIndex picks which of the ad's sources supplies the tag.
    return adItem.adItem.sources[adItem.sourceIndex].tag
}

private fun postPlayAd(player: BitmovinPlayer, handler: Handler) {
    handler.post { playAdNow(player) }
}

private fun playAdNow(player: BitmovinPlayer) {
    player.play()
}

private fun postPauseAd(player: BitmovinPlayer, handler: Handler) {
    handler.post { pauseAdNow(player) }
}

private fun pauseAdNow(player: BitmovinPlayer) {
    player.pause()
}

private fun postPlayContent(playbackService: PlaybackService, handler: Handler) {
    handler.post { playContentNow(playbackService) }
}

private fun playContentNow(playbackService: PlaybackService) {
    playbackService.play()
}

private fun postPauseContent(playbackService: PlaybackService, handler: Handler) {
    handler.post { pauseContentNow(playbackService) }
}

private fun pauseContentNow(playbackService: PlaybackService) {
    playbackService.pause()
}

internal fun ScheduledAdItem.seekPastReplacedContent(timeService: LiveLatencyController, playbackService: PlaybackService) {
    adItem?.replaceContentDuration?.let {
        // A null, zero or negative duration leaves playback where it is.
        if (it <= 0.0) {
            return
        }
        if (playbackService.isLive) {
            // Live content shifts toward the live edge, capped at 0: a shift of -10 plus 30 gives
            // 20, which is clamped to 0.
            playbackService.timeShift((timeService.timeShift + it).coerceAtMost(0.0))
        } else {
            val seekToPosition = toScheduleTime(timeService.duration) + it
            // This only seeks forward. With a schedule time of 60 and a duration of 30 the target
            // is 90, and it is skipped if playback is already past 90.
            if (seekToPosition > timeService.currentTime) {
                playbackService.seek(seekToPosition)
            }
        }
    }
}
