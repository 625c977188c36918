package com.bitmovin.player.exoplayer;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.bitmovin.player.source.CompositeLoaderFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.text.TextOutput;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Defines what the rest of the code needs from an ExoPlayer-based engine. It registers and removes
 * listeners, outputs and per-frame blocks, prepares a media source and controls playback, volume,
 * seeking and video surfaces. It also reports timeline, position, buffer and renderer state. Add
 * and remove methods come in pairs, so a caller must keep the instance it added in order to remove
 * it later.
 */
public interface ExoPlayerAdapter {
    void addAnalyticsListener(AnalyticsListener listener);

    void addEventListener(Player.EventListener eventListener);

    void addMediaSourceEventListener(MediaSourceEventListener eventListener);

    void addMetadataOutput(MetadataOutput metadataOutput);

    void addTextOutput(TextOutput textOutput);

    /**
     * The four buffer positions are in microseconds: where the primary (video) and secondary
     * (audio) buffers start, and up to where each is filled.
     */
    long getPrimaryBufferStartPositionUs();

    long getSecondaryBufferStartPositionUs();

    long getPrimaryBufferedPositionUs();

    long getSecondaryBufferedPositionUs();

    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    long getDuration();

    Object getManifest();

    boolean isPlaying();

    PlaybackParameters getPlaybackParameters();

    int getPlaybackState();

    /**
     * Pair with getRendererCount to visit renderers by index, from 0 to the count minus one.
     */
    int getRendererType(int rendererIndex);

    int getRendererCount();

    int getRepeatMode();

    /**
     * The playback position in milliseconds.
     */
    long getCurrentPosition();

    boolean isPrepared();

    boolean isLive();

    void prepareSource(MediaSource mediaSource);

    void release();

    void removeAnalyticsListener(AnalyticsListener analyticsListener);

    void removeEventListener(Player.EventListener eventListener);

    void removeMediaSourceEventListener(MediaSourceEventListener eventListener);

    void removeMetadataOutput(MetadataOutput metadataOutput);

    void removeTextOutput(TextOutput textOutput);

    /**
     * Takes milliseconds like getCurrentPosition, while the buffer positions are microseconds. For
     * example, a 5000 ms position corresponds to 5,000,000 µs of buffer.
     */
    void seekTo(long positionMs);

    void setMuted(boolean muted);

    void setPlayWhenReady(boolean playWhenReady);

    void setPlaybackParameters(PlaybackParameters playbackParameters);

    void setCompositeLoaderFactory(CompositeLoaderFactory compositeLoaderFactory);

    void setSeekParameters(SeekParameters seekParameters);

    /**
     * Registers a Kotlin no-argument function that runs on every rendered frame.
     * removeRenderFrameBlock takes the function to unregister.
     */
    void addRenderFrameBlock(Function0<Unit> onRenderFrameBlock);

    void removeRenderFrameBlock(Function0<Unit> onRenderFrameBlock);

    void setVideoSurface(Surface surface);

    void setVideoSurfaceHolder(SurfaceHolder surfaceHolder);

    void setVolume(float volume);

    void stop();
}
