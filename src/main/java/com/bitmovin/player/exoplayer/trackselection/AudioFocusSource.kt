package com.bitmovin.player.exoplayer.trackselection

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection

/**
 * The player's track selector: the engine's selector over the given adaptive selection factory.
 */
open class AudioFocusSource(trackSelectionFactory: TrackSelection.Factory) : DefaultTrackSelector(trackSelectionFactory)
