/*
 * Describes a downloadable video track and adds width, height and frame rate to the data that
 * every entry shares.
 */
package com.bitmovin.player.offline.options;

import com.google.android.exoplayer2.offline.StreamKey;

public class VideoOfflineOptionEntry extends OfflineOptionEntry {
    /**
     * For content without tracks these are -1, -1 and -1f, as DownloadStateMapper.toContentOptions
     * builds them.
     */
    private final int width;
    private final int height;
    private final float frameRate;

    public VideoOfflineOptionEntry(String id, int mediaType, String label, String language, String mimeType,
                                   int width, int height, float frameRate, StreamKey streamKey,
                                   OfflineOptionEntryState state) {
        super(id, mediaType, label, language, mimeType, streamKey, state);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getFrameRate() {
        return frameRate;
    }
}
