// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the DRM
// session manager for a media item that brings its own. The stand-in decodes nothing, so that is
// always the manager for content without DRM.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;

public final class MediaSourceDrmHelper {
    /**
     * The stub ignores mediaItem; ExoPlayer's helper builds a DefaultDrmSessionManager from the
     * item's DRM configuration when it has one.
     */
    public DrmSessionManager create(MediaItem mediaItem) {
        return DrmSessionManager.DUMMY;
    }
}
