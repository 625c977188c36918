package com.bitmovin.player.exoplayer.trackselection

import com.google.android.exoplayer2.trackselection.TrackSelection

/**
 * The player's track selector, the one the engine adapter and the graph take; the selection itself
 * is CustomTrackSelector's.
 */
open class PlayerTrackSelector(trackSelectionFactory: TrackSelection.Factory) : CustomTrackSelector(trackSelectionFactory)
