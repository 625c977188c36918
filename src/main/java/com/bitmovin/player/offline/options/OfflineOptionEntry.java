/*
 * Holds a downloadable track's fixed description, its download state and its stream key, plus one
 * mutable field: the action a caller picks. setAction checks the action against the state, so
 * entries passed back for processing only ask for changes their state allows.
 */
package com.bitmovin.player.offline.options;

import com.bitmovin.player.IllegalOperationException;
import com.google.android.exoplayer2.offline.StreamKey;

/**
 * A downloadable part of an offline content, its download state and the action chosen for it.
 */
public abstract class OfflineOptionEntry {
    private final String id;
    private final int mediaType;
    private final String label;
    private final String language;
    private final String mimeType;
    private final StreamKey streamKey;
    private final OfflineOptionEntryState state;
    /**
     * Null until setAction is called, and again after setAction(null).
     */
    private OfflineOptionEntryAction action;

    protected OfflineOptionEntry(String id, int mediaType, String label, String language, String mimeType,
                                 StreamKey streamKey, OfflineOptionEntryState state) {
        this.id = id;
        this.mediaType = mediaType;
        this.label = label;
        this.language = language;
        this.mimeType = mimeType;
        this.streamKey = streamKey;
        this.state = state;
    }

    public String getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }

    public String getMimeType() {
        return mimeType;
    }

    public StreamKey getStreamKey() {
        return streamKey;
    }

    public OfflineOptionEntryState getState() {
        return state;
    }

    public OfflineOptionEntryAction getAction() {
        return action;
    }

    /**
     * A downloaded entry cannot be downloaded again, and an entry that was never downloaded cannot
     * be deleted. Null clears the action.
     */
    public void setAction(OfflineOptionEntryAction action) throws IllegalOperationException {
        // Example: an entry in DOWNLOADED refuses DOWNLOAD, one in NOT_DOWNLOADED refuses DELETE,
        // and any other pair is accepted, such as DELETE on FAILED or DOWNLOAD on SUSPENDED.
        if ((action == OfflineOptionEntryAction.DOWNLOAD && state == OfflineOptionEntryState.DOWNLOADED)
                || (action == OfflineOptionEntryAction.DELETE && state == OfflineOptionEntryState.NOT_DOWNLOADED)) {
            throw new IllegalOperationException("Cannot " + action + " an entry that is " + state);
        }
        // Reached only when the check passed, so a refused action leaves the previous action in
        // place.
        this.action = action;
    }
}
