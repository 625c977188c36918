// Stand-in for the Cast framework (not served here): how a receiver starts loaded media.
package com.google.android.gms.cast;

public class MediaLoadOptions {
    private boolean autoplay = true;
    private long playPosition;
    private double playbackRate = 1.0;

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public Builder setPlaybackRate(double playbackRate) {
            // Any rate is kept here; the Cast SDK rejects a rate outside its allowed range with
            // IllegalArgumentException.
            options.playbackRate = playbackRate;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
