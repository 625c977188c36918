/*
 * Turns string commands from sendMessage into actions on the remote media client of the current
 * Cast session: subtitle or audio selection, playback speed and live time shift. Each command is
 * checked against isRunning and then handed to ConversionUtils.runOnHandler with mainHandler. The
 * companion function that finally runs looks up the session again and does nothing unless it
 * exists and is connected. Player events are delegated to the CastStateTracker passed in; its
 * state is also read for the live check and cleared on stop.
 */
package com.bitmovin.player.cast.remote

import android.os.Handler
import com.bitmovin.player.cast.CastTrackFactory
import com.bitmovin.player.core.PlayerComponent
import com.bitmovin.player.core.TimeConverter
import com.bitmovin.player.event.PlayerEventBus
import com.bitmovin.player.util.TimeUtils
import com.bitmovin.player.util.helpers.ConversionUtils
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext

internal class CastPlayer(
    val castContext: CastContext,
    private val mainHandler: Handler,
    private val cafStateConverter: CastStateTracker
) : PlayerComponent(), PlayerEventBus by cafStateConverter, CastMessagingService {

    companion object {
        private fun seekLiveEdge(player: CastPlayer, liveOffsetSeconds: Double) = with(player) {
            castContext.sessionManager.currentCastSession?.takeIf { it.isConnected }?.remoteMediaClient?.run {

                // The offset is added to the approximate end of the seekable live range, so a
                // negative offset lands behind the edge: with the range ending at 120000 ms and an
                // offset of -30 s, the target is 90000 ms.
                val targetPosition = approximateLiveSeekableRangeEnd + TimeUtils.secondsToMillis(liveOffsetSeconds)

                val builder = MediaSeekOptions.Builder()
                builder.setPosition(targetPosition)
                // An offset of zero jumps straight to the live edge
                builder.setIsSeekToInfinite(liveOffsetSeconds == 0.0)

                seek(builder.build())
            }
        }

        private fun applyPlaybackRate(player: CastPlayer, playbackRate: Float) = with(player) {
            castContext.sessionManager.currentCastSession?.takeIf { it.isConnected }?.remoteMediaClient?.run {
                setPlaybackRate(playbackRate.toDouble())
            }
        }

        private fun updateActiveTracks(
            player: CastPlayer,
            allSelectableTracks: (MediaStatus) -> List<MediaTrack>,
            trackId: String?
        ) = with(player) {
            castContext.sessionManager.currentCastSession?.takeIf { it.isConnected }?.remoteMediaClient?.run {
                // Every active track of the kind being changed is dropped and all other active
                // tracks are kept, so choosing a subtitle leaves the audio selection intact; for
                // example, active [1, 5], selectable subtitles [5, 6] and trackId "6" give [1, 6].
                val selectableTrackIds = allSelectableTracks(mediaStatus).map { it.id }
                val activeIds = mediaStatus?.activeTrackIds?.mapNotNull { activeId ->
                    activeId.takeIf { newId -> selectableTrackIds.none { it == newId } }
                }?.toMutableList() ?: mutableListOf()
                // A null or non-numeric trackId adds nothing, which leaves that kind with no
                // active track.
                trackId?.toLongOrNull()?.let { activeIds.add(it) }
                setActiveMediaTracks(activeIds.toLongArray())
            }
        }
    }

    override val isConnected: Boolean
        get() = ConversionUtils.isConnected(castContext.sessionManager.currentCastSession)

    override fun sendMessage(event: String?, vararg arguments: Any?) {
        // Commands that arrive while the component is not running are dropped, and event names not
        // listed in the when are ignored too.
        if (!isRunning()) {
            return
        }
        when (event) {
            "setSubtitle" -> setSubtitle(arguments.first() as String?)
            "setAudio" -> setAudio(arguments.first() as String?)
            "setPlaybackSpeed" -> setPlaybackSpeed(arguments.first() as Float)
            "timeShift" -> timeShift(arguments.first() as Double)
        }
    }

    override fun stop() {
        cafStateConverter.reset()
        super.stop()
    }

    override fun release() {
    }

    private fun setSubtitle(trackId: String?) = updateTracks(trackId) { CastTrackFactory.getSubtitleMediaTracks(it) }

    private fun setAudio(trackId: String?) = updateTracks(trackId) { CastTrackFactory.getAudioMediaTracks(it) }

    private fun setPlaybackSpeed(playbackSpeed: Float) =
        ConversionUtils.runOnHandler(mainHandler) {
            CastPlayer.applyPlaybackRate(this@CastPlayer, playbackSpeed)
        }

    private fun timeShift(liveOffset: Double) {
        // Time shift only applies to live streams; for other content the call is silently ignored.
        if (!cafStateConverter.playerState.isLive) return
        // Positive offsets are converted with TimeConverter.toCastTime, while zero and negative
        // ones are passed unchanged to seekLiveEdge.
        val liveOffsetSeconds = when {
            liveOffset > 0 -> {
                TimeConverter.toCastTime(liveOffset)
            }
            else -> {
                liveOffset
            }
        }
        ConversionUtils.runOnHandler(mainHandler) {
            CastPlayer.seekLiveEdge(this@CastPlayer, liveOffsetSeconds)
        }
    }

    private fun updateTracks(id: String?, allSelectableTracks: (MediaStatus) -> List<MediaTrack>) =
        ConversionUtils.runOnHandler(mainHandler) {
            CastPlayer.updateActiveTracks(this@CastPlayer, allSelectableTracks, id)
        }
}
