package com.bitmovin.player.exoplayer

import com.bitmovin.player.util.TimeUtils
import com.bitmovin.player.util.helpers.ConversionUtils
import com.google.android.exoplayer2.DefaultLoadControl

/**
 * [DefaultLoadControl] whose buffer durations can be changed at runtime and whose loading can be
 * paused.
 */
internal open class BufferLoadControl() : DefaultLoadControl() {

    /**
     * Gates loading on top of the base policy; starts true so loading is allowed by default.
     */
    private var enabled = true

    /**
     * Durations are exposed in seconds but stored in microseconds, e.g. setting 30.0 stores
     * 30,000,000.
     */
    var backBufferDuration: Double
        get() = ConversionUtils.microsecondsToSeconds(backBufferDurationUs)
        set(value) {
            backBufferDurationUs = TimeUtils.secondsToMicroseconds(value)
        }

    var maxBuffer: Double
        get() = ConversionUtils.microsecondsToSeconds(maxBufferUs)
        set(value) {
            maxBufferUs = TimeUtils.secondsToMicroseconds(value)
        }

    /**
     * Like the properties, these setters take seconds and store microseconds.
     */
    fun setBufferForPlaybackAfterRebuffer(value: Double) {
        bufferForPlaybackAfterRebufferUs = TimeUtils.secondsToMicroseconds(value)
    }

    fun setMinBuffer(value: Double) {
        minBufferUs = TimeUtils.secondsToMicroseconds(value)
    }

    fun setBufferForPlayback(value: Double) {
        bufferForPlaybackUs = TimeUtils.secondsToMicroseconds(value)
    }

    override fun reset(resetAllocator: Boolean) {
        super.reset(resetAllocator)
    }

    override fun shouldContinueLoading(playbackPositionUs: Long, bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        // Enabled is checked first, so while disabled the base policy is not consulted and loading
        // stops whatever the buffer level.
        return enabled && super.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed)
    }

    /**
     * When enabled, the player will automatically load more data if needed. If disabled, the player
     * will stop loading data until the player is enabled again.
     */
    fun setEnabled(value: Boolean) {
        enabled = value
    }

    companion object
}
