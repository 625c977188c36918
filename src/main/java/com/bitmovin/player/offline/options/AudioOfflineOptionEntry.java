/*
 * Describes a downloadable audio track and adds channel count and sample rate to the data that
 * every entry shares.
 */
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.StreamKey;

public class AudioOfflineOptionEntry extends OfflineOptionEntry {
    private final int channelCount;
    private final int sampleRate;

    public AudioOfflineOptionEntry(String id, int mediaType, String label, String language, String mimeType,
                                   int channelCount, int sampleRate, StreamKey streamKey,
                                   OfflineOptionEntryState state) {
        // State and stream key are fixed from here on; only the action changes later, through
        // setAction.
        super(id, mediaType, label, language, mimeType, streamKey, state);
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
