package com.bitmovin.player.offline

import com.google.android.exoplayer2.offline.StreamKey

/**
 * A stream key that also knows its track type (C.TRACK_TYPE_*).
 */
internal class OfflineOptionKey(periodIndex: Int, groupIndex: Int, trackIndex: Int, val type: Int) :
    StreamKey(periodIndex, groupIndex, trackIndex)
