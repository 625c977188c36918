package com.bitmovin.player.exoplayer.audio.adaptive

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection

/**
 * The player's track selection factory: the engine's adaptive selection with its defaults.
 */
internal class AdaptiveTrackSelectionFactory : AdaptiveTrackSelection.Factory()
