package com.bitmovin.player.thumbnail;

import com.bitmovin.player.config.Thumbnail;
import com.bitmovin.player.core.Logger2;

/**
 * Times are in seconds, and implementations also carry the Logger2 contract.
 */
public interface ThumbnailProvider extends Logger2 {
    /**
     * @param timeInSeconds the time to get a thumbnail for in seconds.
     * @return the thumbnail at the given time.
     */
    Thumbnail getThumbnail(double timeInSeconds);
}
