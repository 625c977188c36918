// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// playback speed and pitch.
package com.google.android.exoplayer2;

/**
 * ExoPlayer's class also maps playout time to media time; this stub does not.
 */
public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f);

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed) {
        this(speed, 1f);
    }

    public PlaybackParameters(float speed, float pitch) {
        if (speed <= 0 || pitch <= 0) {
            throw new IllegalArgumentException("speed and pitch must be positive");
        }
        this.speed = speed;
        this.pitch = pitch;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlaybackParameters && ((PlaybackParameters) o).speed == speed
                && ((PlaybackParameters) o).pitch == pitch;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(speed) + Float.floatToIntBits(pitch);
    }
}
