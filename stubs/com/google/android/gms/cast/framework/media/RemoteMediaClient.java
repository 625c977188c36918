// Stand-in for the Cast framework (not served here): media commands to the session's receiver
// device and the status it reports; progress is reported every period while media is loaded.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;

import castdevice.ReceiverDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    /**
     * Only onStatusUpdated here; the SDK's callback also reports metadata, queue and preload
     * updates.
     */
    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final ReceiverDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Runnable> progressTasks = new HashMap<>();

    public RemoteMediaClient(ReceiverDevice device) {
        this.device = device;
        device.addListener(new ReceiverDevice.Listener() {
            @Override
            public void onStatusChanged() {
                for (Callback callback : callbacks) {
                    callback.onStatusUpdated();
                }
            }
        });
    }

    /**
     * Returns nothing here. The Cast SDK's media commands return a PendingResult and must be
     * called on the main thread.
     */
    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        device.load(mediaInfo, options);
    }

    public void play() {
        device.play();
    }

    public void pause() {
        device.pause();
    }

    public void seek(MediaSeekOptions options) {
        device.seek(options);
    }

    public void setPlaybackRate(double playbackRate) {
        device.setPlaybackRate(playbackRate);
    }

    public void setActiveMediaTracks(long[] trackIds) {
        device.setActiveTrackIds(trackIds);
    }

    /** Null while nothing is loaded. */
    public MediaStatus getMediaStatus() {
        return device.getStatus();
    }

    public MediaInfo getMediaInfo() {
        MediaStatus status = getMediaStatus();
        return status == null ? null : status.getMediaInfo();
    }

    public long getApproximateLiveSeekableRangeEnd() {
        return device.getLiveSeekableRangeEnd();
    }

    public void registerCallback(Callback callback) {
        callbacks.addIfAbsent(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * The SDK returns a boolean here; this stub returns nothing.
     */
    public void addProgressListener(ProgressListener listener, long periodMs) {
        removeProgressListener(listener);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!device.isConnected()) {
                    return;
                }
                MediaStatus status = device.getStatus();
                if (status != null) {
                    listener.onProgressUpdated(status.getStreamPosition(), status.getMediaInfo().getStreamDuration());
                }
                mainHandler.postDelayed(this, periodMs);
            }
        };
        progressTasks.put(listener, task);
        mainHandler.postDelayed(task, periodMs);
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable task = progressTasks.remove(listener);
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
    }
}
