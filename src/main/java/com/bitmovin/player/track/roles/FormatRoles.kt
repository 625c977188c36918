/*
 * Turns ExoPlayer Format role and selection bit flags into the player's DASH-scheme track roles
 * and simple flag checks. Each role bit is tested on its own. A format with several bits set
 * therefore gets several roles in a fixed order, and a format with no known bits gets an empty
 * list.
 */
package com.bitmovin.player.track.roles

import com.bitmovin.player.config.track.MediaTrackRole
import com.bitmovin.player.core.media.MediaRoleType
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format

private const val DASH_ROLE_SCHEME = "urn:mpeg:dash:role:2011"

/**
 * For example, roleFlags = ROLE_FLAG_MAIN or ROLE_FLAG_SUBTITLE gives [Main, Subtitle], each with
 * scheme urn:mpeg:dash:role:2011. The mutable list is copied into a read-only list at the end.
 */
internal fun Format.toMediaTrackRoles(): List<MediaTrackRole> {
    return mutableListOf<MediaTrackRole>().apply {
        if ((roleFlags and C.ROLE_FLAG_MAIN) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Main.value))
        if ((roleFlags and C.ROLE_FLAG_ALTERNATE) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Alternate.value))
        if ((roleFlags and C.ROLE_FLAG_SUPPLEMENTARY) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Supplementary.value))
        if ((roleFlags and C.ROLE_FLAG_COMMENTARY) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Commentary.value))
        if ((roleFlags and C.ROLE_FLAG_DUB) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Dub.value))
        if ((roleFlags and C.ROLE_FLAG_EMERGENCY) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Emergency.value))
        if ((roleFlags and C.ROLE_FLAG_CAPTION) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Caption.value))
        if ((roleFlags and C.ROLE_FLAG_SUBTITLE) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Subtitle.value))
        if ((roleFlags and C.ROLE_FLAG_SIGN) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Sign.value))
        if ((roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.Description.value))
        // 0x100000 is the player's own flag for forced subtitles
        if ((roleFlags and 0x100000) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.ForcedSubtitle.value))
        if ((roleFlags and 0x800) != 0) add(MediaTrackRole(DASH_ROLE_SCHEME, MediaRoleType.EnhancedAudioIntelligibility.value))
    }
        .toList()
}

/**
 * True if either the player's forced-subtitle role bit or ExoPlayer's forced selection flag is
 * set. A forced track can therefore lack a ForcedSubtitle role in toMediaTrackRoles.
 */
internal fun Format.isForcedSubtitle(): Boolean {
    return (roleFlags and 0x100000) == 0x100000 ||
        (selectionFlags and C.SELECTION_FLAG_FORCED) == C.SELECTION_FLAG_FORCED
}

/**
 * toMediaTrackRoles gives trick-play formats no role, so this is the only check for that bit.
 */
internal fun Format.isTrickPlay(): Boolean {
    return (roleFlags and C.ROLE_FLAG_TRICK_PLAY) == C.ROLE_FLAG_TRICK_PLAY
}
