/*
 * Describes the thumbnail track, known only by its id, stream key and state.
 */
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.StreamKey;

/**
 * The thumbnail track; it has no media type, label, language or MIME type of its own.
 */
public class ThumbnailOfflineOptionEntry extends OfflineOptionEntry {
    public ThumbnailOfflineOptionEntry(String id, StreamKey streamKey, OfflineOptionEntryState state) {
        super(id, 0, null, null, null, streamKey, state);
    }
}
