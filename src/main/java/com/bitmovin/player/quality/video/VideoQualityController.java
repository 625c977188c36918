/*
 * Declares the video quality API that the local and cast-remote video controllers implement, plus
 * the shared "auto" quality constant.
 */
package com.bitmovin.player.quality.video;

import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.core.EventRegistry;

/**
 * Specifies the video quality part of the player API.
 */
public interface VideoQualityController extends EventRegistry {

    /**
     * Uses -1 for bitrate, frame rate, width and height, where the audio constant uses bitrate 0.
     */
    VideoQuality AUTO_QUALITY = new VideoQuality("auto", "auto", -1, null, -1, -1, -1);

    VideoQuality[] getAvailableVideoQualities();

    VideoQuality getPlaybackVideoData();

    VideoQuality getVideoQuality();

    void setVideoQuality(String id);
}
