/*
 * Adapts a BitmovinPlayer for Youbora analytics, changing only how the bitrate is reported.
 */
package com.sky.player.utility;

import com.bitmovin.player.BitmovinPlayer;
import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.bitmovin.BitmovinAdapter;

public class CustomBitmovinAdapterForYoubora extends BitmovinAdapter {

    private Long lastReportedBitrate = (long) -1;
    public CustomBitmovinAdapterForYoubora(BitmovinPlayer player) {
        super(player);
    }

    @Override
    public Long getBitrate() {
        // While paused the last combined value is repeated, and before any valid reading that
        // value is -1.
        if (getFlags().isPaused()) {
            return lastReportedBitrate;
        }

        try {
            int audioBitrate = this.getPlayer().getPlaybackAudioData().getBitrate();
            int videoBitrate = this.getPlayer().getPlaybackVideoData().getBitrate();
            // Both rates must be positive and below Integer.MAX_VALUE; for example, video 2000000
            // plus audio 128000 reports 2128000. If they are not, or on any exception, the base
            // adapter's value is used.
            if (audioBitrate > 0 && videoBitrate > 0 && audioBitrate < Integer.MAX_VALUE && videoBitrate < Integer.MAX_VALUE) {
                YouboraLog.debug("Video bitrate: " + videoBitrate + " Audio bitrate: " + audioBitrate);
                lastReportedBitrate = (long) (videoBitrate + audioBitrate);
                return lastReportedBitrate;
            }
        }
        catch (Exception e) {}

        return super.getBitrate();
    }
}
