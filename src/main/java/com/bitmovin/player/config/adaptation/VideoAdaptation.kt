/*
 * Callback type for AdaptationConfiguration.videoAdaptation; as a fun interface it can be given as
 * a lambda.
 */
package com.bitmovin.player.config.adaptation

import com.bitmovin.player.config.adaptation.data.VideoAdaptationData

/**
 * Returns the id of the video quality to download instead of the suggested one.
 */
fun interface VideoAdaptation {
    fun onVideoAdaptation(videoAdaptationData: VideoAdaptationData): String
}
