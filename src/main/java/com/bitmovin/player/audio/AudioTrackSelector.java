/*
 * Contract for querying the active and available audio tracks and requesting a switch by track id.
 */
package com.bitmovin.player.audio;

import com.bitmovin.player.config.track.AudioTrack;
import com.bitmovin.player.core.EventRegistry;

public interface AudioTrackSelector extends EventRegistry {
    AudioTrack getAudio();

    AudioTrack[] getAvailableAudio();

    void setAudio(String identifier);
}
