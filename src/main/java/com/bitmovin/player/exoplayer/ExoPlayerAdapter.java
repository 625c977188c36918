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
 * The set of ExoPlayer operations the player reaches through this adapter. Each add method for
 * listeners and outputs has a matching remove method.
 */
public interface ExoPlayerAdapter {
    void addAnalyticsListener(AnalyticsListener listener);

    void addEventListener(Player.EventListener eventListener);

    void addMediaSourceEventListener(MediaSourceEventListener eventListener);

    void addMetadataOutput(MetadataOutput metadataOutput);

    void addTextOutput(TextOutput textOutput);

    /**
     * Separate from getTotalBufferedDuration. Implementations define what each of the two
     * measures.
     */
    long getBufferedDuration();

    long getBufferedPosition2();

    long getContentPosition();

    long getCurrentPosition2();

    Timeline getCurrentTimeline2();

    int getCurrentWindowIndex2();

    long getDuration();

    Object getManifest();

    boolean isPlaying();

    PlaybackParameters getPlaybackParameters2();

    int getPlaybackState2();

    /**
     * rendererIndex must refer to one of the player's renderers.
     */
    int getRendererType2(int rendererIndex);

    int getRendererCount();

    int getRepeatMode();

    long getTotalBufferedDuration();

    boolean isPrepared();

    void prepareSource(MediaSource mediaSource);

    /**
     * After release, the adapter's player should not be used again.
     */
    void release();

    void removeAnalyticsListener(AnalyticsListener analyticsListener);

    void removeEventListener(Player.EventListener eventListener);

    void removeMediaSourceEventListener(MediaSourceEventListener eventListener);

    void removeMetadataOutput(MetadataOutput metadataOutput);

    void removeTextOutput(TextOutput textOutput);

    /**
     * The target position is in milliseconds, as the parameter name states.
     */
    void seekTo2(long positionMs);

    void setMuted(boolean muted);

    void setPlayWhenReady2(boolean playWhenReady);

    void setPlaybackParameters2(PlaybackParameters playbackParameters2);

    void setPlayerListener(CompositeLoaderFactory compositeLoaderFactory);

    void setSeekParameters2(SeekParameters seekParameters2);

    /**
     * Registers a Kotlin no-argument function. removeStateCallback takes the function to
     * unregister.
     */
    void setStateCallback(Function0<Unit> function0);

    void removeStateCallback(Function0<Unit> function0);

    void setVideoSurface2(Surface surface);

    void setVideoSurfaceHolder2(SurfaceHolder surfaceHolder);

    void setVolume2(float volume);

    void stop();
}
