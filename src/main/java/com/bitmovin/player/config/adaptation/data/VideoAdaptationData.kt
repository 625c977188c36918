package com.bitmovin.player.config.adaptation.data

/**
 * [suggested] is the id of the video quality the player would choose.
 */
class VideoAdaptationData(val suggested: String)
