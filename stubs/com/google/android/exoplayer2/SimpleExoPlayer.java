// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the player.
// It decodes and draws nothing. It prepares its source (which loads the manifest), selects tracks
// with its track selector, buffers through the source's period as its load control allows, and moves
// through its states (idle, buffering, ready, ended) on prepare, play, pause, seek, stop and
// release. While it plays, its position follows the clock (SystemClock.elapsedRealtime) on its
// application looper, and it ends at the timeline's duration. Listeners hear each change on that
// looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Runs all its work on its application looper, driven by a handler tick every TICK_MS: it prepares
 * the source, creates and loads the period and selects tracks on that thread. ExoPlayer hands this
 * work to a separate playback thread and loader threads and ticks far more often. Only the
 * timeline's first window is ever played here.
 */
public class SimpleExoPlayer implements Player {
    /** How often the player moves its clock, loads and checks its state while it is active. */
    private static final long TICK_MS = 100;

    public static final class Builder {
        private final Context context;
        private final RenderersFactory renderersFactory;
        private TrackSelector trackSelector;
        private LoadControl loadControl;
        private BandwidthMeter bandwidthMeter;
        private boolean throwWhenStuckBuffering = true;

        public Builder(Context context) {
            this(context, new DefaultRenderersFactory(context));
        }

        public Builder(Context context, RenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        public Builder setTrackSelector(TrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        /**
         * The meter is stored but never passed on; ExoPlayer gives it to the track selector when
         * it initializes it.
         */
        public Builder setBandwidthMeter(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        /** Whether a player that can neither load nor play fails instead of buffering on. */
        public Builder experimentalSetThrowWhenStuckBuffering(boolean throwWhenStuckBuffering) {
            this.throwWhenStuckBuffering = throwWhenStuckBuffering;
            return this;
        }

        /** Builds the player on the calling thread's looper (the main looper if it has none). */
        public SimpleExoPlayer build() {
            // Nothing stops a second build here; ExoPlayer's builder throws once build has been
            // called.
            return new SimpleExoPlayer(this);
        }
    }

    private static final Allocator ALLOCATOR = new Allocator() {};

    private final Looper looper;
    private final Handler handler;
    private final Renderer[] renderers;
    private final int[] rendererTypes;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final boolean throwWhenStuckBuffering;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AnalyticsListener> analyticsListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<TextOutput> textOutputs = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final MediaSource.MediaSourceCaller sourceCaller = this::onSourceInfoRefreshed;
    private final Runnable tick = this::tick;
    private final Timeline.Window window = new Timeline.Window();

    private MediaSource mediaSource;
    private boolean sourcePrepared;
    private Timeline timeline = Timeline.EMPTY;
    private MediaPeriod period;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections;
    private final Format[] rendererFormats;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean rebuffering;
    private long stuckSinceMs = C.TIME_UNSET;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private SeekParameters seekParameters = SeekParameters.DEFAULT;
    private float volume = 1f;
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    /** The position at positionRealtimeMs; while playing, the clock moves it on. */
    private long positionUs;
    private long positionRealtimeMs;
    /** Set when the position was sought or kept before the (new) timeline came. */
    private boolean keepPosition;
    private boolean released;

    private SimpleExoPlayer(Builder builder) {
        Looper myLooper = Looper.myLooper();
        looper = myLooper != null ? myLooper : Looper.getMainLooper();
        handler = new Handler(looper);
        TextOutput textOutput = cues -> {
            for (TextOutput output : textOutputs) output.onCues(cues);
        };
        MetadataOutput metadataOutput = metadata -> {
            for (MetadataOutput output : metadataOutputs) output.onMetadata(metadata);
        };
        renderers = builder.renderersFactory.createRenderers(handler, new VideoRendererEventListener() {},
                textOutput, metadataOutput);
        rendererTypes = new int[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            rendererTypes[i] = renderers[i].getTrackType();
        }
        rendererFormats = new Format[renderers.length];
        trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
        trackSelector = builder.trackSelector != null ? builder.trackSelector : new DefaultTrackSelector(builder.context);
        loadControl = builder.loadControl != null ? builder.loadControl : new DefaultLoadControl();
        throwWhenStuckBuffering = builder.throwWhenStuckBuffering;
        trackSelector.init(() -> handler.post(this::selectTracks));
    }

    public Looper getApplicationLooper() {
        return looper;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void removeAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.remove(listener);
    }

    public void addTextOutput(TextOutput output) {
        textOutputs.add(output);
    }

    public void removeTextOutput(TextOutput output) {
        textOutputs.remove(output);
    }

    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    public void removeMetadataOutput(MetadataOutput output) {
        metadataOutputs.remove(output);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    /** The surface the video would be drawn on; it replaces a surface holder. */
    public void setVideoSurface(Surface surface) {
        // Only stored: no renderer draws on it and no video listener hears of it, unlike
        // ExoPlayer, which hands the surface to its video renderers.
        this.surface = surface;
        this.surfaceHolder = null;
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        this.surface = null;
    }

    /** The stand-in plays each window once. */
    public int getRepeatMode() {
        return REPEAT_MODE_OFF;
    }

    public int getRendererCount() {
        return renderers.length;
    }

    public int getRendererType(int index) {
        return rendererTypes[index];
    }

    /** Replaces the source; a player that is not idle prepares the new one at once. */
    public void setMediaSource(MediaSource mediaSource) {
        releaseSourceAndPeriod();
        this.mediaSource = mediaSource;
        positionUs = 0;
        positionRealtimeMs = SystemClock.elapsedRealtime();
        keepPosition = false;
        if (!timeline.isEmpty()) {
            timeline = Timeline.EMPTY;
            notifyTimelineChanged(TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
        }
        if (playbackState != STATE_IDLE) {
            setState(STATE_BUFFERING);
            prepareSource();
        }
    }

    /** Starts loading the source; only an idle player with a source does anything. */
    public void prepare() {
        if (released || mediaSource == null || playbackState != STATE_IDLE) {
            return;
        }
        setState(STATE_BUFFERING);
        prepareSource();
    }

    public void seekTo(long positionMs) {
        long targetUs = Math.max(0, positionMs) * 1000;
        if (timeline.isEmpty()) {
            keepPosition = true;
        } else {
            timeline.getWindow(0, window);
            if (window.durationUs != C.TIME_UNSET && !window.isDynamic) {
                targetUs = Math.min(targetUs, window.durationUs);
            }
        }
        positionUs = targetUs;
        positionRealtimeMs = SystemClock.elapsedRealtime();
        if (period != null) {
            period.seekToUs(targetUs);
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            rebuffering = false;
            setState(STATE_BUFFERING);
        }
        handler.post(() -> {
            for (EventListener listener : listeners) listener.onSeekProcessed();
        });
        scheduleTick(0);
    }

    /** Stops playback and drops the source's preparation; the source, timeline and position stay. */
    public void stop() {
        syncPosition();
        releaseSourceAndPeriod();
        setState(STATE_IDLE);
    }

    public void release() {
        syncPosition();
        releaseSourceAndPeriod();
        released = true;
        playbackState = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        analyticsListeners.clear();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        syncPosition();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
        scheduleTick(0);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        syncPosition();
        this.playbackParameters = playbackParameters != null ? playbackParameters : PlaybackParameters.DEFAULT;
    }

    /**
     * Only stored, never read: seeks here land on the exact target whatever is set, while
     * ExoPlayer uses these to move a seek to a nearby sync sample.
     */
    public void setSeekParameters(SeekParameters seekParameters) {
        this.seekParameters = seekParameters != null ? seekParameters : SeekParameters.DEFAULT;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0f, Math.min(1f, volume));
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    /**
     * Always 0, because only the first window is played; ExoPlayer moves on through every window
     * of the timeline.
     */
    public int getCurrentWindowIndex() {
        return 0;
    }

    /** The manifest of the current window, or null before the source has loaded one. */
    public Object getCurrentManifest() {
        return timeline.isEmpty() ? null : timeline.getWindow(0, window).manifest;
    }

    public boolean isCurrentWindowLive() {
        return !timeline.isEmpty() && timeline.getWindow(0, window).isLive;
    }

    /** The window's duration in ms, or C.TIME_UNSET when unknown. */
    public long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : timeline.getWindow(0, window).getDurationMs();
    }

    public long getCurrentPosition() {
        return currentPositionUs() / 1000;
    }

    /** How far media is buffered, in ms; the duration once everything is buffered. */
    public long getBufferedPosition() {
        long positionUs = currentPositionUs();
        if (period == null) {
            return positionUs / 1000;
        }
        long bufferedUs = period.getBufferedPositionUs();
        if (bufferedUs == C.TIME_END_OF_SOURCE) {
            long durationMs = getDuration();
            return durationMs == C.TIME_UNSET ? positionUs / 1000 : durationMs;
        }
        return Math.max(bufferedUs, positionUs) / 1000;
    }

    private boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private long currentPositionUs() {
        if (!isPlaying()) {
            return positionUs;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - positionRealtimeMs;
        long position = positionUs + (long) (elapsedMs * 1000 * playbackParameters.speed);
        if (!timeline.isEmpty()) {
            timeline.getWindow(0, window);
            if (window.durationUs != C.TIME_UNSET && !window.isDynamic) {
                position = Math.min(position, window.durationUs);
            }
        }
        return position;
    }

    private void syncPosition() {
        positionUs = currentPositionUs();
        positionRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void prepareSource() {
        if (!sourcePrepared) {
            sourcePrepared = true;
            mediaSource.prepareSource(sourceCaller, null);
        }
        scheduleTick(0);
    }

    private void releaseSourceAndPeriod() {
        if (mediaSource != null && sourcePrepared) {
            if (period != null) {
                mediaSource.releasePeriod(period);
            }
            mediaSource.releaseSource(sourceCaller);
        }
        sourcePrepared = false;
        period = null;
        keepPosition = true;
        loadControl.onStopped();
        rebuffering = false;
        stuckSinceMs = C.TIME_UNSET;
        if (trackGroups.length > 0) {
            trackGroups = TrackGroupArray.EMPTY;
            trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
            for (EventListener listener : listeners) listener.onTracksChanged(trackGroups, trackSelections);
        }
    }

    private void onSourceInfoRefreshed(MediaSource source, Timeline newTimeline) {
        if (source != mediaSource || released) {
            return;
        }
        timeline = newTimeline;
        timeline.getWindow(0, window);
        boolean first = period == null;
        if (first) {
            if (!keepPosition) {
                positionUs = window.defaultPositionUs;
            } else if (window.durationUs != C.TIME_UNSET && !window.isDynamic) {
                positionUs = Math.min(positionUs, window.durationUs);
            }
            positionRealtimeMs = SystemClock.elapsedRealtime();
            period = source.createPeriod(new MediaSource.MediaPeriodId(window.firstPeriodIndex), ALLOCATOR, positionUs);
            trackGroups = period.getTrackGroups();
        }
        notifyTimelineChanged(TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
        if (first) {
            selectTracks();
        }
        scheduleTick(0);
    }

    private void notifyTimelineChanged(int reason) {
        Object manifest = getCurrentManifest();
        for (EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, reason);
            listener.onTimelineChanged(timeline, manifest, reason);
        }
    }

    /** Selects tracks for the period's groups and tells the period, the listeners and analytics. */
    private void selectTracks() {
        if (period == null || released) {
            return;
        }
        trackSelections = trackSelector.selectTracks(rendererTypes, trackGroups);
        TrackSelection[] selections = new TrackSelection[trackSelections.length];
        for (int i = 0; i < selections.length; i++) {
            selections[i] = trackSelections.get(i);
        }
        period.selectTracks(selections, currentPositionUs());
        for (EventListener listener : listeners) listener.onTracksChanged(trackGroups, trackSelections);
        // Formats are reported here as soon as tracks are selected, with nothing decoded.
        // ExoPlayer reports a format when a decoder gets it and reports the size from decoded
        // video. VideoListeners added here are never called, though ExoPlayer tells them the size
        // too.
        for (int i = 0; i < selections.length; i++) {
            Format format = selections[i] == null ? null : selections[i].getSelectedFormat();
            if (format == null || format.equals(rendererFormats[i])) {
                continue;
            }
            rendererFormats[i] = format;
            int type = MimeTypes.getTrackType(format);
            AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(),
                    timeline, 0, getCurrentPosition());
            for (AnalyticsListener listener : analyticsListeners) {
                listener.onDecoderInputFormatChanged(eventTime, type, format);
                if (type == C.TRACK_TYPE_VIDEO && format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
                    listener.onVideoSizeChanged(eventTime, format.width, format.height, 0, 1f);
                }
            }
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleTick(long delayMs) {
        handler.removeCallbacks(tick);
        if (!released && (playbackState == STATE_BUFFERING || playbackState == STATE_READY)) {
            handler.postDelayed(tick, delayMs);
        }
    }

    /** Loads a chunk when the load control wants one, then moves between buffering, ready and ended. */
    private void tick() {
        try {
            mediaSource.maybeThrowSourceInfoRefreshError();
        } catch (IOException e) {
            fail(e);
            return;
        }
        if (period == null) {
            scheduleTick(TICK_MS);
            return;
        }
        float speed = playbackParameters.speed;
        long positionUs = currentPositionUs();
        long bufferedUs = period.getBufferedPositionUs();
        boolean loadedToEnd = bufferedUs == C.TIME_END_OF_SOURCE;
        boolean loading = !loadedToEnd && loadControl.shouldContinueLoading(positionUs, bufferedUs - positionUs, speed);
        if (loading) {
            stuckSinceMs = C.TIME_UNSET;
            period.continueLoading(positionUs);
            bufferedUs = period.getBufferedPositionUs();
            loadedToEnd = bufferedUs == C.TIME_END_OF_SOURCE;
        }
        period.discardBuffer(positionUs - loadControl.getBackBufferDurationUs());
        period.reevaluateBuffer(positionUs);
        timeline.getWindow(0, window);
        long durationUs = window.isDynamic ? C.TIME_UNSET : window.durationUs;
        long delayMs = TICK_MS;
        if (playbackState == STATE_BUFFERING) {
            if (loadedToEnd || loadControl.shouldStartPlayback(bufferedUs - positionUs, speed, rebuffering)) {
                syncPosition();
                rebuffering = false;
                stuckSinceMs = C.TIME_UNSET;
                setState(STATE_READY);
            } else if (!loading && throwWhenStuckBuffering && isStuck()) {
                // Fails as a source error that wraps an IOException, whereas ExoPlayer raises an
                // IllegalStateException that reaches listeners as an unexpected error.
                fail(new IOException("stuck buffering: the load control allows no loading"));
                return;
            }
        } else if (isPlaying()) {
            if (durationUs != C.TIME_UNSET && positionUs >= durationUs) {
                this.positionUs = durationUs;
                positionRealtimeMs = SystemClock.elapsedRealtime();
                setState(STATE_ENDED);
                return;
            } else if (!loadedToEnd && positionUs >= bufferedUs) {
                this.positionUs = bufferedUs;
                positionRealtimeMs = SystemClock.elapsedRealtime();
                rebuffering = true;
                setState(STATE_BUFFERING);
            } else if (durationUs != C.TIME_UNSET) {
                delayMs = Math.max(1, Math.min(TICK_MS, (long) ((durationUs - positionUs) / 1000 / speed)));
            }
        }
        scheduleTick(delayMs);
    }

    /** Whether buffering has gone on for ten seconds without loading. */
    private boolean isStuck() {
        long now = SystemClock.elapsedRealtime();
        if (stuckSinceMs == C.TIME_UNSET) {
            stuckSinceMs = now;
        }
        return now - stuckSinceMs >= 10_000;
    }

    private void fail(IOException error) {
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        syncPosition();
        releaseSourceAndPeriod();
        for (EventListener listener : listeners) listener.onPlayerError(exception);
        setState(STATE_IDLE);
    }
}
