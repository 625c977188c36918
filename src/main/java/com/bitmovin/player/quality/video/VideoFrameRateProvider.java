package com.bitmovin.player.quality.video;

import com.bitmovin.player.core.PlayerComponent;

/**
 * Provides access to the current video frame rate.
 */
public interface VideoFrameRateProvider extends PlayerComponent {

    /**
     * Returns the frame rate of the video that is currently playing.
     */
    float getCurrentVideoFrameRate();
}
