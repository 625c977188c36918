/*
 * Extends the shared quality fields with frame rate and pixel size, fixed at construction since no
 * setters exist; values are stored as passed, with no range checks.
 */
package com.bitmovin.player.config.quality;

public class VideoQuality extends Quality {
    private float frameRate;
    private int width;
    private int height;

    public VideoQuality(String id, String label, int bitrate, String codec, float frameRate, int width, int height) {
        super(id, label, bitrate, codec);
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
