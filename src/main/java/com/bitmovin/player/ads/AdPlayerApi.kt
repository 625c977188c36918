/*
 * Declares the playback queries and controls forwarded to ad handling: buffer lengths, time and
 * duration, volume and mute, play and pause state, plus scheduling an ad, setting its view group
 * and skipping it.
 */
package com.bitmovin.player.ads

import android.view.ViewGroup
import com.bitmovin.player.config.advertising.AdItem

/**
 * The ad part of the player API, served by the ad manager while ads are supported.
 */
internal interface AdPlayerApi {
    fun getAudioBufferLength(): Double
    fun getCurrentTime(): Double
    fun getDuration(): Double
    fun getVideoBufferLength(): Double
    fun getVolume(): Int
    fun isAd(): Boolean
    fun isMuted(): Boolean
    fun isPaused(): Boolean
    fun isPlaying(): Boolean
    fun mute()
    fun pause()
    fun play()
    fun scheduleAd(adItem: AdItem)
    fun setAdViewGroup(adViewGroup: ViewGroup?)
    fun setVolume(volume: Int)
    fun skipAd()
    fun unmute()
}
