package com.bitmovin.player.quality.video;

import com.bitmovin.player.core.EventRegistry;

/**
 * Provides access to the current video frame rate.
 */
public interface VideoFrameRateProvider extends EventRegistry {

    /**
     * Returns the frame rate of the video that is currently playing.
     */
    float getCurrentVideoFrameRate();
}
