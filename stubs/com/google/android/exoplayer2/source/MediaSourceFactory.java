// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): makes media
// sources for media items.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;

public interface MediaSourceFactory {
    MediaSourceFactory setDrmSessionManager(DrmSessionManager drmSessionManager);

    MediaSource createMediaSource(MediaItem mediaItem);
}
