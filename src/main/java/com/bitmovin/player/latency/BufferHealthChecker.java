package com.bitmovin.player.latency;

import com.bitmovin.player.buffer.BufferLevelProvider;

public class BufferHealthChecker {

    private BufferLevelProvider playbackBuffer;

    /**
     * Minimum buffer length that both the audio and the video buffer must exceed.
     */
    private double minBufferLength = 0.5;

    public void setPlaybackBuffer(BufferLevelProvider playbackBuffer) {
        this.playbackBuffer = playbackBuffer;
    }

    /**
     * setPlaybackBuffer must have been called first. The smaller of the two buffers has to be
     * strictly above 0.5 s; for example, audio 0.8 with video 0.4 gives false.
     */
    public boolean hasEnoughBuffer() {
        double currentBufferLength = Math.min(
            playbackBuffer.getAudioBufferLength(),
            playbackBuffer.getVideoBufferLength()
        );

        return currentBufferLength > minBufferLength;
    }
}
