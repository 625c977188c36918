// Stand-in for the Cast framework (not served here): what the receiver reports about its media.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    private final MediaInfo mediaInfo;
    private final int playerState;
    private final long streamPosition;
    private final double playbackRate;
    private final Long[] activeTrackIds;
    private final MediaLiveSeekableRange liveSeekableRange;

    /**
     * The Cast SDK offers no public constructor and builds statuses from the receiver's messages.
     */
    public MediaStatus(MediaInfo mediaInfo, int playerState, long streamPosition, double playbackRate,
                       Long[] activeTrackIds, MediaLiveSeekableRange liveSeekableRange) {
        this.mediaInfo = mediaInfo;
        this.playerState = playerState;
        this.streamPosition = streamPosition;
        this.playbackRate = playbackRate;
        this.activeTrackIds = activeTrackIds;
        this.liveSeekableRange = liveSeekableRange;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    /** Null when no track is active. */
    public Long[] getActiveTrackIds() {
        return activeTrackIds;
    }

    /** Null unless the media is live. */
    public MediaLiveSeekableRange getLiveSeekableRange() {
        return liveSeekableRange;
    }
}
