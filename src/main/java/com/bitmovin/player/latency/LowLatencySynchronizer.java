package com.bitmovin.player.latency;

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent;
import com.bitmovin.player.api.event.data.ConfigurationUpdatedEvent;
import com.bitmovin.player.api.event.data.DvrWindowExceededEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.SourceLoadEvent;
import com.bitmovin.player.api.event.data.SourceUnloadedEvent;
import com.bitmovin.player.api.event.data.StallEndedEvent;
import com.bitmovin.player.api.event.data.StallStartedEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.api.event.data.TimeShiftEvent;
import com.bitmovin.player.config.Configuration;
import com.bitmovin.player.config.PlaybackConfiguration;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.TweaksConfiguration;
import com.bitmovin.player.config.live.LiveConfiguration;
import com.bitmovin.player.config.live.LowLatencyConfiguration;
import com.bitmovin.player.config.live.LowLatencySynchronizationConfiguration;
import com.bitmovin.player.core.PlayerComponent;
import com.bitmovin.player.config.service.ConfigService;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.cast.control.PlaybackService;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.exoplayer.ExoPlayerAdapter;
import com.bitmovin.player.util.Scheduler;
import com.bitmovin.player.util.TimeUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;

import java.util.Timer;
import java.util.TimerTask;

public class LowLatencySynchronizer extends PlayerComponent implements LiveLatencyController {
    private EventEmitter eventEmitter;
    private ConfigService configSource;
    private BufferHealthChecker bufferChecker;
    private ExoPlayerAdapter timelineSource;
    private Timer timer;
    private Scheduler clock;

    private PlaybackService player;

    /**
     * Last time change reported
     */
    private double lastReportedTime = 0.0;

    /**
     * Time change threshold in seconds
     */
    private double timeChangedThreshold = LIVE_TIME_CHANGE_THRESHOLD_DEFAULT;

    /**
     * After a seek command is issued the player will report the resulting time shift in the next callback.
     * This flag allows to skip the time shift that is caused by the seek operation.
     */
    private boolean skipNextTimeShift = false;

    /**
     * Drift caused by applying a playback rate that is different from 1 in seconds.
     *
     * If < 0 no drift is tracked.
     */
    public double playbackDrift = -1.0;

    /**
     * System time of the last synchronization used to track the time passed to adjust the drift.
     */
    private long lastTimeMs = -1L;

    /**
     * Get / set the {@link LowLatencyConfiguration}
     */
    private LowLatencyConfiguration latencyConfiguration;

    /**
     * Schedules the interval execution of performing time change checks and low latency synchronization.
     */
    private TimerTask timeChangedTask;

    /**
     * Schedules the interval execution of continuously seeking back to live edge.
     */
    private TimerTask seekBackTask;

    private PositionTracker positionTracker;

    private final PlayerEventListener<ConfigurationUpdatedEvent> configurationListener =
        new PlayerEventListener<ConfigurationUpdatedEvent>() {
            @Override
            public void onEvent(ConfigurationUpdatedEvent event) {
                // Listeners ignore events while the component is not active.
                if (!isRunning()) {
                    return;
                }

                applyConfiguration(event.getConfiguration());
            }
        };

    private final PlayerEventListener<PlayEvent> playListener = event -> {
        if (!isRunning()) {
            return;
        }

        cancelTask(seekBackTask);
        startTimeChangedTask();
    };

    private final PlayerEventListener<PausedEvent> pausedListener = event -> {
        if (!isRunning()) {
            return;
        }

        // Pausing stops synchronization; live content then hands over to the seek-back task.
        cancelTask(timeChangedTask);

        if (isLive()) {
            startSeekBackTask();
        }
    };

    private final PlayerEventListener<StallStartedEvent> stallStartedListener = event -> {
        if (!isRunning()) {
            return;
        }

        // The time-changed task keeps running during a stall, next to the seek-back task.
        if (isLive()) {
            startSeekBackTask();
        }
    };

    private final PlayerEventListener<StallEndedEvent> stallEndedListener = event -> {
        if (!isRunning()) {
            return;
        }

        // Back to normal
        if (isLive() && isPlaying()) {
            cancelTask(seekBackTask);
        }
    };

    private final PlayerEventListener<TimeShiftEvent> timeShiftListener = event -> {
        if (!isRunning()) {
            return;
        }

        // Restarted before the skip check, so the synchronizer's own seek also restarts seek-back
        // tracking.
        startSeekBackTask();

        if (skipNextTimeShift) {
            // reset was only needed for the next time shift
            skipNextTimeShift = false;
            return;
        }

        // a user initiated time shift overwrites the accumulated drift
        setPlaybackDrift(-event.getTarget());
    };

    private final PlayerEventListener<SourceLoadEvent> sourceLoadListener = this::onPlayerReset;
    private final PlayerEventListener<SourceUnloadedEvent> sourceUnloadListener = this::onPlayerReset;

    public LowLatencySynchronizer(
        EventEmitter eventEmitter,
        ConfigService configSource,
        BufferHealthChecker bufferChecker,
        ExoPlayerAdapter timelineSource,
        Timer timer,
        Scheduler clock
    ) {
        this.eventEmitter = eventEmitter;
        this.configSource = configSource;
        this.bufferChecker = bufferChecker;
        this.timelineSource = timelineSource;
        this.timer = timer;
        this.clock = clock;
    }

    /**
     * Updates config related to low latency settings.
     */
    private void applyConfiguration(Configuration configuration) {
        // Recurses into nested configurations. A null child fails instanceof and is skipped, so a
        // LiveConfiguration without low latency settings leaves the previous latencyConfiguration
        // in place.
        if (configuration instanceof PlayerConfiguration) {
            PlayerConfiguration playerConfiguration = (PlayerConfiguration) configuration;
            applyConfiguration(playerConfiguration.getTweaksConfiguration());
            applyConfiguration(playerConfiguration.getLiveConfiguration());
        }
        if (configuration instanceof TweaksConfiguration) {
            timeChangedThreshold = clampInterval(((TweaksConfiguration) configuration).getTimeChangedInterval());
        }
        if (configuration instanceof LiveConfiguration) {
            LowLatencyConfiguration liveConfig = ((LiveConfiguration) configuration).getLowLatencyConfiguration();
            applyConfiguration(liveConfig);
        }
        if (configuration instanceof LowLatencyConfiguration) {
            latencyConfiguration = (LowLatencyConfiguration) configuration;
        }
    }

    /**
     * @return whether the playback position lies before the start of the DVR window
     */
    private boolean isOutsideDvrWindow() {
        Timeline timeline = timelineSource.getCurrentTimeline();
        if (timeline.getWindowCount() > 0) {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(0, window);
            double startPositionTime = window.getDefaultPositionMs() / 1000.0;
            double offset = configSource.getDvrWindowOffset();
            double seekableRangeEnd = timelineSource.getCurrentPosition() / 1000.0 + offset;
            if (seekableRangeEnd >= startPositionTime + getMaxTimeShift()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads the configuration and drops the live-edge anchor. playbackDrift, skipNextTimeShift
     * and lastTimeMs are kept.
     */
    private void resetState() {
        timer.purge();
        lastReportedTime = 0.0;
        latencyConfiguration = loadLowLatencyConfiguration();
        timeChangedThreshold = loadTimeChangedInterval();
        positionTracker = null;
    }

    private void startTimeChangedTask() {
        cancelTask(timeChangedTask);
        // The previous task is cancelled first so only one runs. It fires every 25 ms with no
        // initial delay.
        timeChangedTask = new TimerTask() {
            @Override
            public void run() {
                double currentTime = getCurrentTime();

                // Compares absolute distance, so a jump backwards of at least the threshold (0.2 s
                // by default) also emits a TimeChangedEvent.
                if (compareLiveTimeChangeOffset(currentTime, lastReportedTime) >= timeChangedThreshold) {
                    lastReportedTime = currentTime;
                    eventEmitter.emit(new TimeChangedEvent(currentTime));
                }

                // Drift is updated before synchronization so the rate decision sees this tick's
                // drift.
                if (isLive()) {
                    applyPlaybackSpeedDrift();

                    synchronizeLatency();

                    checkDvrWindowExceeded();
                }
            }
        };

        timer.scheduleAtFixedRate(timeChangedTask, 0L, LIVE_TIME_CHANGE_INTERVAL);
    }

    private void startSeekBackTask() {
        cancelTask(seekBackTask);
        seekBackTask = new TimerTask() {
            @Override
            public void run() {
                // While not playing, drift follows the current distance to the live edge, so
                // latency keeps its value when playback resumes.
                if (!isPlaying()) {
                    setPlaybackDrift(-computeLiveLatency());
                }

                // Once outside the DVR window, drift tracking is dropped (0 maps to -1) and this
                // task stops itself. Until then, each 100 ms run emits no event unless the window
                // is exceeded.
                if (checkDvrWindowExceeded()) {
                    setPlaybackDrift(0.0);
                    cancel();
                }
            }
        };

        timer.scheduleAtFixedRate(
            seekBackTask,
            0L,
            LIVE_CLOCK_CHANGE_INTERVAL
        );
    }

    private boolean isLive() {
        return player.isLive();
    }

    private boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Example: at 25 ms between ticks and speed 1.2, diff is 0.025 s and drift is 0.030 s, so
     * playbackDrift drops by 0.005 s. The first call always returns early because lastTimeMs
     * starts at -1, which makes diffTime the whole clock value.
     */
    private void applyPlaybackSpeedDrift() {
        long currentTime = clock.getCurrentTime();
        long diffTime = currentTime - lastTimeMs;
        lastTimeMs = currentTime;

        // More than 75 ms (three 25 ms ticks) since the last run means the task was stalled or
        // restarted, so that gap is not counted as drift.
        if (diffTime > LIVE_TIME_CHANGE_INTERVAL * 3) {
            // too big a difference to the last synchronization
            return;
        }

        if (!player.isReady()) {
            return;
        }

        float playbackSpeed = player.getPlaybackSpeed();
        if (playbackSpeed == 1.0F) {
            // no drift at normal playback speed
            return;
        }

        double diff = diffTime / 1000.0;
        double drift = diffTime * playbackSpeed / 1000.0;
        setPlaybackDrift(playbackDrift + diff - drift);
    }

    /**
     * Emits a {@link DvrWindowExceededEvent} if the playback position is out of the DVR window.
     * @return Indicator if time is out of dvr window
     */
    private boolean checkDvrWindowExceeded() {
        if (isOutsideDvrWindow()) {
            DvrWindowExceededEvent event = new DvrWindowExceededEvent();
            eventEmitter.emit(event);
            return true;
        }

        return false;
    }

    /**
     * latency is the negated computeLiveLatency(). offset below zero means latency is above the
     * limit and catch-up is tried; offset above zero means fallback. The drift update runs before
     * this in the same tick, so it uses the latest drift.
     */
    private void synchronizeLatency() {
        if (latencyConfiguration == null) {
            return;
        }

        double latency = getLatency();
        double playbackDrift = this.playbackDrift;
        // without a tracked drift the configured target latency is used
        double maxLatency = playbackDrift < 0.0 ? latencyConfiguration.getTargetLatency() : playbackDrift;

        double offset = maxLatency - latency;
        boolean didSynchronize = trySynchronize(offset, latencyConfiguration);
        // Also reached when offset is exactly zero, when buffer is too low for catch-up, or when
        // both thresholds are missed.
        if (!didSynchronize) {
            player.setSpeedOverride(0.0F);
        }
    }

    private LowLatencyConfiguration loadLowLatencyConfiguration() {
        PlayerConfiguration config = configSource.getPlayerConfiguration();
        if (config == null) {
            return null;
        }
        LiveConfiguration liveConfig = config.getLiveConfiguration();
        if (liveConfig == null) {
            return null;
        }
        return liveConfig.getLowLatencyConfiguration();
    }

    private double loadTimeChangedInterval() {
        PlayerConfiguration config = configSource.getPlayerConfiguration();
        if (config == null) {
            return LIVE_TIME_CHANGE_THRESHOLD_DEFAULT;
        }
        TweaksConfiguration tweaksConfiguration = config.getTweaksConfiguration();
        if (tweaksConfiguration == null) {
            return LIVE_TIME_CHANGE_THRESHOLD_DEFAULT;
        }
        return clampInterval(tweaksConfiguration.getTimeChangedInterval());
    }

    /**
     * Calculates the offset of the playback position from the live edge in seconds.
     */
    private double computeLiveLatency() {
        if (!isLive()) {
            return 0.0;
        }
        Timeline timeline = timelineSource.getCurrentTimeline();
        if (timeline.getWindowCount() > 0) {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(0, window);
            long offsetFromLiveEdge = timelineSource.getCurrentPosition() - computeLiveOffset(window);
            offsetFromLiveEdge = ignoreSmallOffset(offsetFromLiveEdge);
            return TimeUtils.millisecondsToSeconds(offsetFromLiveEdge);
        }
        return 0.0;
    }

    /**
     * Get configuration of low latency catchup
     */
    @Override
    public LowLatencySynchronizationConfiguration getCatchupConfiguration() {
        LowLatencyConfiguration latencyConfiguration = this.latencyConfiguration;
        if (latencyConfiguration == null) {
            return null;
        }
        return latencyConfiguration.getCatchupConfiguration();
    }

    @Override
    public double getCurrentTime() {
        Timeline timeline = timelineSource.getCurrentTimeline();
        int windowIndex = timelineSource.getCurrentWindowIndex();

        // An out-of-range window or period index yields 0 instead of an exception from the
        // timeline.
        if (windowIndex < 0 || windowIndex >= timeline.getWindowCount()) {
            return 0.0;
        }

        Timeline.Window window = new Timeline.Window();
        timeline.getWindow(windowIndex, window);

        int periodIndex = window.firstPeriodIndex;
        Timeline.Period period = new Timeline.Period();

        if (periodIndex < 0 || periodIndex >= timeline.getPeriodCount()) {
            return 0.0;
        } else {
            timeline.getPeriod(periodIndex, period);
            return (timelineSource.getCurrentPosition() - period.getPositionInWindowMs()) / 1000.0;
        }
    }

    @Override
    public double getDuration() {
        if (player.isLive()) {
            return Double.POSITIVE_INFINITY;
        }

        long durationMs = timelineSource.getDuration();
        // Live content reports infinity; a non-live duration of TIME_UNSET reports 0.
        return durationMs == C.TIME_UNSET ? 0.0 : durationMs / 1000.0;
    }

    /**
     * Get configuration for low latency fallback
     */
    @Override
    public LowLatencySynchronizationConfiguration getFallbackConfiguration() {
        LowLatencyConfiguration latencyConfiguration = this.latencyConfiguration;
        if (latencyConfiguration == null) {
            return null;
        }
        return latencyConfiguration.getFallbackConfiguration();
    }

    @Override
    public double getLatency() {
        return -computeLiveLatency();
    }

    @Override
    public double getMaxTimeShift() {
        // Unlike the load methods, this reads the player configuration without a null check, so a
        // player configuration must be present.
        PlaybackConfiguration playbackConfiguration = configSource.getPlayerConfiguration().getPlaybackConfiguration();

        boolean timeShiftEnabled = player.isReady()
            && player.isLive()
            && playbackConfiguration.isTimeShiftEnabled();

        if (timeShiftEnabled) {
            Timeline timeline = timelineSource.getCurrentTimeline();
            if (timeline.getWindowCount() > 0) {
                Timeline.Window window = new Timeline.Window();
                timeline.getWindow(0, window);
                if (window.isSeekable) {
                    // A default position of -60000 ms gives a 60 s window. It is reported only
                    // when seekable and within the time shift limit; otherwise 0.
                    double windowSize = -window.getDefaultPositionMs() / 1000.0;
                    // the window size is only used within the configured time shift limit
                    if (windowSize <= configSource.getTimeShiftLimit()) {
                        return windowSize;
                    }
                }
            }
        }

        return 0.0;
    }

    @Override
    public double getTargetLatency() {
        LowLatencyConfiguration latencyConfiguration = this.latencyConfiguration;
        if (latencyConfiguration == null) {
            // -1 signals that no low latency configuration exists.
            return -1.0;
        } else {
            return latencyConfiguration.getTargetLatency();
        }
    }

    @Override
    public double getTimeShift() {
        // Returns the larger of the two values, so it is never below getMaxTimeShift().
        return Math.max(computeLiveLatency(), getMaxTimeShift());
    }

    /**
     * Set configuration for low latency catchup
     */
    @Override
    public void setCatchupConfiguration(LowLatencySynchronizationConfiguration catchupConfiguration) {
        // Creates an empty configuration so the setting is not lost when none was loaded.
        if (latencyConfiguration == null) {
            latencyConfiguration = new LowLatencyConfiguration();
        }
        latencyConfiguration.setCatchupConfiguration(catchupConfiguration);
    }

    /**
     * Set configuration for low latency fallback
     */
    @Override
    public void setFallbackConfiguration(LowLatencySynchronizationConfiguration fallbackConfiguration) {
        if (latencyConfiguration == null) {
            latencyConfiguration = new LowLatencyConfiguration();
        }
        latencyConfiguration.setFallbackConfiguration(fallbackConfiguration);
    }

    @Override
    public void setTargetLatency(double targetLatency) {
        LowLatencyConfiguration latencyConfiguration = this.latencyConfiguration;
        if (latencyConfiguration == null) {
            this.latencyConfiguration = new LowLatencyConfiguration(targetLatency);
        } else {
            latencyConfiguration.setTargetLatency(targetLatency);
        }
    }

    @Override
    public void start() {
        super.start();

        // State is reset before listeners are added so the first event sees fresh configuration.
        resetState();

        eventEmitter.addListener(PlayEvent.class, playListener);
        eventEmitter.addListener(PausedEvent.class, pausedListener);
        eventEmitter.addListener(StallStartedEvent.class, stallStartedListener);
        eventEmitter.addListener(StallEndedEvent.class, stallEndedListener);
        eventEmitter.addListener(TimeShiftEvent.class, timeShiftListener);
        eventEmitter.addListener(SourceLoadEvent.class, sourceLoadListener);
        eventEmitter.addListener(SourceUnloadedEvent.class, sourceUnloadListener);
        eventEmitter.addListener(ConfigurationUpdatedEvent.class, configurationListener);
    }

    @Override
    public void stop() {
        // Only this component's tasks are cancelled: the timer stays usable for a later start.
        cancelTask(timeChangedTask);
        cancelTask(seekBackTask);
        timer.purge();

        eventEmitter.removeListener(PlayEvent.class, playListener);
        eventEmitter.removeListener(PausedEvent.class, pausedListener);
        eventEmitter.removeListener(StallStartedEvent.class, stallStartedListener);
        eventEmitter.removeListener(StallEndedEvent.class, stallEndedListener);
        eventEmitter.removeListener(TimeShiftEvent.class, timeShiftListener);
        eventEmitter.removeListener(SourceLoadEvent.class, sourceLoadListener);
        eventEmitter.removeListener(SourceUnloadedEvent.class, sourceUnloadListener);
        eventEmitter.removeListener(ConfigurationUpdatedEvent.class, configurationListener);
        super.stop();
    }

    @Override
    public double getLiveEdgeOffset() {
        if (!isLive()) {
            return 0.0;
        }

        Timeline timeline = timelineSource.getCurrentTimeline();
        if (timeline.isEmpty()) {
            return 0.0;
        }

        Timeline.Window currentWindow = new Timeline.Window();
        timeline.getWindow(0, currentWindow);

        // An empty timeline or non-live content gives 0.
        return TimeUtils.millisecondsToSeconds(computeLiveOffset(currentWindow));
    }

    /**
     * Returns the start time of the given window in milliseconds, falling back to the position
     * in the first period when the window start time is unset.
     */
    private long getWindowStartTime(Timeline.Window window) {
        long windowStartTimeMs = window.windowStartTimeMs;
        return windowStartTimeMs == C.TIME_UNSET ? window.getPositionInFirstPeriodMs() : windowStartTimeMs;
    }

    /**
     * Interval in seconds; for example, 0.01 becomes 0.025.
     */
    private static double clampInterval(double interval) {
        // Ensure the interval is at least 25 ms
        return Math.max(LIVE_TIME_CHANGE_THRESHOLD_MIN, interval);
    }

    @Override
    public boolean isStarted() {
        return isRunning();
    }

    @Override
    public void setPlayer(PlaybackService player) {
        this.player = player;
    }

    /**
     * The threshold is 3000 ms, so any offset under 3 s in either direction is reported as zero
     * latency.
     */
    private long ignoreSmallOffset(long offset) {
        if (Math.abs(offset) < DELTA_DEFINING_ZERO_OFFSET) {
            // ignore small offsets considering them as zero to prevent numeric inaccuracies
            return 0L;
        }

        return offset;
    }

    /**
     * Reset the drift if the value is 0
     */
    private void setPlaybackDrift(double newDrift) {
        // Zero means "no drift tracked" and is stored as -1. Double.compare treats -0.0 as
        // different from 0.0, so -0.0 is kept as is.
        if (Double.compare(newDrift, 0.0) == 0) {
            playbackDrift = -1.0;
        } else {
            playbackDrift = newDrift;
        }
    }

    /**
     * Calculates the live edge position relative to the window start in milliseconds.
     * @param currentWindow Window for which the live edge time is required.
     * @return The live edge offset in milliseconds.
     */
    private long computeLiveOffset(Timeline.Window currentWindow) {
        long nowUnixTimeMs = currentWindow.getCurrentUnixTimeMs();
        long windowStartTime = getWindowStartTime(currentWindow);

        // Created once from the first window seen and kept until resetState clears it on source
        // load or unload. Later windows reuse this anchor.
        // Read once into a local, since a source load or unload may clear the field meanwhile.
        PositionTracker tracker = positionTracker;
        if (tracker == null) {
            tracker = new PositionTracker(
                currentWindow.getDefaultPositionMs() + windowStartTime,
                nowUnixTimeMs
            );
            positionTracker = tracker;
        }

        long liveEdge = LiveEdgeCalculator.calculateLiveEdge(
            tracker,
            nowUnixTimeMs
        );

        // Milliseconds relative to the window start; computeLiveLatency subtracts this from the
        // playback position.
        return liveEdge - windowStartTime;
    }

    private void onPlayerReset(BitmovinPlayerEvent event) {
        if (!isRunning()) {
            return;
        }

        resetState();
    }

    /**
     * Synchronizes latency, given an offset and LowLatencyConfiguration.
     */
    private boolean trySynchronize(
        double offset,
        LowLatencyConfiguration lowLatencyConfiguration
    ) {
        if (offset < 0.0) {
            if (!bufferChecker.hasEnoughBuffer()) {
                return false;
            }

            return applySynchronization(
                offset,
                lowLatencyConfiguration.getCatchupConfiguration(),
                lowLatencyConfiguration
            );
        }

        if (offset > 0.0) {
            return applySynchronization(
                offset,
                lowLatencyConfiguration.getFallbackConfiguration(),
                lowLatencyConfiguration
            );
        }

        return false;
    }

    private boolean applySynchronization(
        double offset,
        LowLatencySynchronizationConfiguration syncConfiguration,
        LowLatencyConfiguration lowLatencyConfiguration
    ) {
        double absoluteOffset = Math.abs(offset);
        boolean shouldChangePlaybackRate = syncConfiguration.getPlaybackRateThreshold() < absoluteOffset;
        boolean shouldSeek = syncConfiguration.getSeekThreshold() < absoluteOffset;

        // Seeking is checked before the rate change, so when both thresholds are exceeded only the
        // seek happens. Both comparisons are strict, so an offset equal to a threshold does
        // nothing.
        if (shouldSeek) {
            // we have to skip the next time shift event as it is caused by the following
            // seek operation
            skipNextTimeShift = true;
            player.timeShift(-lowLatencyConfiguration.getTargetLatency());
            return true;
        }

        if (shouldChangePlaybackRate) {
            player.setSpeedOverride(syncConfiguration.getPlaybackRate());
            return true;
        }

        // offset is below both thresholds, nothing to do
        return false;
    }

    private void cancelTask(TimerTask task) {
        if (task == null) {
            return;
        }

        task.cancel();
    }

    private static final int DELTA_DEFINING_ZERO_OFFSET = 3000;

    /**
     * Interval in ms of the seek back task
     */
    private static final long LIVE_CLOCK_CHANGE_INTERVAL = 100L;

    /**
     * Interval in ms for live synchronization and change detection
     */
    private static final long LIVE_TIME_CHANGE_INTERVAL = 25L;

    /**
     * Clamp for min threshold
     */
    private static final double LIVE_TIME_CHANGE_THRESHOLD_MIN = LIVE_TIME_CHANGE_INTERVAL / 1000.0;

    /**
     * Threshold in seconds to use when no config is available
     */
    private static final double LIVE_TIME_CHANGE_THRESHOLD_DEFAULT = 200 / 1000.0;

    /**
     * Absolute difference, so direction does not matter.
     */
    private static double compareLiveTimeChangeOffset(double first, double other) {
        return Math.abs(first - other);
    }
}
