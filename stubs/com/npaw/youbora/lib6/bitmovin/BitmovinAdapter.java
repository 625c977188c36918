// Stand-in for the QoS analytics plugin's player adapter (an outside analytics service, not served
// here): its flags and bitrate are read from the player.
package com.npaw.youbora.lib6.bitmovin;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.config.quality.VideoQuality;

public class BitmovinAdapter {
    private final BitmovinPlayer player;
    private int seekEnds;

    public class Flags {
        public boolean isPaused() {
            return player.isPaused();
        }
    }

    public BitmovinAdapter(BitmovinPlayer player) {
        this.player = player;
    }

    public BitmovinPlayer getPlayer() { return player; }
    public Flags getFlags() { return new Flags(); }

    public Long getBitrate() {
        VideoQuality video = player.getPlaybackVideoData();
        return video == null ? -1L : (long) video.getBitrate();
    }

    public void fireSeekEnd() {
        seekEnds++;
    }
}
