package com.bitmovin.player.thumbnail;

import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.core.StartedState;

/**
 * Times are in seconds, and implementations also carry the StartedState contract.
 */
public interface ThumbnailProvider extends StartedState {
    /**
     * @param timeInSeconds the time to get a thumbnail for in seconds.
     * @return the thumbnail at the given time.
     */
    Thumbnail getThumbnail(double timeInSeconds);
}
