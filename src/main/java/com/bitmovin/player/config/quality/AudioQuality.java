/*
 * An audio quality adds nothing to the fields Quality holds.
 */
package com.bitmovin.player.config.quality;

public class AudioQuality extends Quality {
    public AudioQuality(String id, String label, int bitrate, String codec) {
        super(id, label, bitrate, codec);
    }
}
