/*
 * Declares the audio quality API that the local and cast-remote audio controllers implement, plus
 * the shared "auto" quality constant.
 */
package com.bitmovin.player.quality.audio;

import com.bitmovin.player.config.quality.AudioQuality;
import com.bitmovin.player.core.EventRegistry;

/**
 * Specifies the audio quality part of the player API.
 */
public interface AudioQualityController extends EventRegistry {

    /**
     * Bitrate 0 and null codec; the local controller selects this entry by its id when no saved
     * bitrate matches.
     */
    AudioQuality AUTO_QUALITY = new AudioQuality("auto", "auto", 0, null);

    void snapshotQuality();

    AudioQuality getAudioQuality();

    AudioQuality[] getAvailableAudioQualities();

    AudioQuality getPlaybackAudioData();

    void setAudioQuality(String qualityId);
}
