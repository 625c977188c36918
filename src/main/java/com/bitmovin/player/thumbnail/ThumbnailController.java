package com.bitmovin.player.thumbnail;

import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.util.Resolution;

import java.util.List;

/**
 * Holds thumbnail data for one media item at a time. setSegments supplies the segments that
 * getThumbnailAt reads from, and clear() drops them, for example when the media item changes.
 */
public interface ThumbnailController {
    /**
     * Sets the {@link ThumbnailTrack} segments containing the thumbnails data for the current player media item.
     *
     * @param segments The {@link ThumbnailTrack} segments containing the thumbnails data.
     */
    void setSegments(List<? extends ThumbnailTrack> segments);

    /**
     * Retrieves the thumbnail information available at the specified time for the current player media item.
     *
     * @param time The time in seconds for which to retrieve the thumbnail information.
     *
     * @param wantedResolution The target resolution for the thumbnail.
     *
     * @return A Thumbnail instance for the given time.
     */
    Thumbnail getThumbnailAt(double time, Resolution wantedResolution);

    /**
     * Clears all data from this {@link ThumbnailController}.
     */
    void clear();
}
