// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// player's states and the listener it calls on each change.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;

    /** A new source was set; its timeline is not known yet. */
    int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;
    /** The source has loaded or refreshed its manifest. */
    int TIMELINE_CHANGE_REASON_SOURCE_UPDATE = 1;

    /** Called on the player's application looper. */
    interface EventListener {
        /**
         * Empty here, and SimpleExoPlayer calls both overloads. ExoPlayer's default forwards to
         * the three-argument one, so a listener that overrides both hears each change twice here
         * but once there.
         */
        default void onTimelineChanged(Timeline timeline, int reason) {}

        /** The same change, with the manifest of the timeline's window (null when it has none). */
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onPlayerError(ExoPlaybackException error) {}

        /** A seek has been applied; the player may still be buffering at the new position. */
        default void onSeekProcessed() {}
    }
}
