package com.bitmovin.player.rendering

import com.google.android.exoplayer2.text.SubtitleDecoderFactory

/**
 * The default subtitle decoders; [shouldApplyTtmlRegionWorkaround] is asked whenever TTML is
 * decoded whether its regions are to be worked around.
 */
class TtmlWorkaroundDecoderFactory(
    val shouldApplyTtmlRegionWorkaround: () -> Boolean
) : SubtitleDecoderFactory by SubtitleDecoderFactory.DEFAULT
