/*
 * Describes a downloadable text track, which has only the fields that every entry shares.
 */
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.StreamKey;

public class TextOfflineOptionEntry extends OfflineOptionEntry {
    public TextOfflineOptionEntry(String id, int mediaType, String label, String language, String mimeType,
                                  StreamKey streamKey, OfflineOptionEntryState state) {
        super(id, mediaType, label, language, mimeType, streamKey, state);
    }
}
