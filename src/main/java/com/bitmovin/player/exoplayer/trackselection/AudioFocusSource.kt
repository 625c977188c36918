package com.bitmovin.player.exoplayer.trackselection

import com.google.android.exoplayer2.trackselection.TrackSelection

/**
 * The player's track selector under the name the engine adapter and the graph use; the selection
 * itself is CustomTrackSelector's.
 */
open class AudioFocusSource(trackSelectionFactory: TrackSelection.Factory) : CustomTrackSelector(trackSelectionFactory)
