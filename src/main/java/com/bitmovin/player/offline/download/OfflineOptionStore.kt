/*
 * Tracks each stream key's download state in a concurrent map that callers on several threads can
 * read and write.
 */
package com.bitmovin.player.offline.download

import com.bitmovin.player.offline.options.OfflineOptionEntryState
import com.google.android.exoplayer2.offline.StreamKey
import java.util.concurrent.ConcurrentHashMap

/**
 * The state of each stream key; a key never stored is NOT_DOWNLOADED.
 */
internal class OfflineOptionStore {
    private val states = ConcurrentHashMap<StreamKey, OfflineOptionEntryState>()

    /**
     * Rebuilding the key drops any subclass, such as OfflineOptionKey, so the lookup matches a
     * plain key with the same three indexes.
     */
    fun getState(streamKey: StreamKey): OfflineOptionEntryState =
        states[StreamKey(streamKey.periodIndex, streamKey.groupIndex, streamKey.trackIndex)]
            ?: OfflineOptionEntryState.NOT_DOWNLOADED

    fun setState(streamKey: StreamKey, state: OfflineOptionEntryState) {
        states[StreamKey(streamKey.periodIndex, streamKey.groupIndex, streamKey.trackIndex)] = state
    }

    fun clear() = states.clear()
}
