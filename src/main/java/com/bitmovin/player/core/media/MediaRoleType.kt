/*
 * Each constant carries its value exactly as the scheme spells it, lowercase and hyphenated, so
 * ForcedSubtitle compares as forced-subtitle.
 */
package com.bitmovin.player.core.media

/**
 * Role values of the DASH role scheme (urn:mpeg:dash:role:2011).
 */
enum class MediaRoleType(val value: String) {
    Main("main"),
    Alternate("alternate"),
    Supplementary("supplementary"),
    Commentary("commentary"),
    Dub("dub"),
    Emergency("emergency"),
    Caption("caption"),
    Subtitle("subtitle"),
    Sign("sign"),
    Description("description"),
    ForcedSubtitle("forced-subtitle"),
    EnhancedAudioIntelligibility("enhanced-audio-intelligibility"),
}
