// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): what all
// sources share: their listeners, their callers and the last timeline they reported. A subclass
// loads its manifest in prepareSourceInternal (off the preparing thread) and reports the result on
// the preparing thread with refreshSourceInfo or a load error.
package com.google.android.exoplayer2.source;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseMediaSource implements MediaSource {
    private final MediaSourceEventListener.EventDispatcher eventDispatcher = new MediaSourceEventListener.EventDispatcher();
    private final DrmSessionEventListener.EventDispatcher drmEventDispatcher = new DrmSessionEventListener.EventDispatcher();
    private final List<MediaSourceCaller> callers = new ArrayList<>();
    private Handler handler;
    private Timeline timeline;
    private IOException loadError;

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventDispatcher.addEventListener(handler, eventListener);
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        eventDispatcher.removeEventListener(eventListener);
    }

    @Override
    public void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener) {
        drmEventDispatcher.addEventListener(handler, eventListener);
    }

    @Override
    public void removeDrmEventListener(DrmSessionEventListener eventListener) {
        drmEventDispatcher.removeEventListener(eventListener);
    }

    @Override
    public final void prepareSource(MediaSourceCaller caller, TransferListener mediaTransferListener) {
        callers.add(caller);
        if (handler == null) {
            // The stub falls back to the main looper when this thread has none, and it accepts
            // later calls from any thread; ExoPlayer's base source requires every prepareSource
            // call to come from the thread of the first.
            Looper looper = Looper.myLooper();
            handler = new Handler(looper != null ? looper : Looper.getMainLooper());
            prepareSourceInternal(mediaTransferListener);
        } else if (timeline != null) {
            caller.onSourceInfoRefreshed(this, timeline);
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (loadError != null) {
            throw loadError;
        }
    }

    /**
     * The stub does nothing here; ExoPlayer's base source leaves releasePeriod to each concrete
     * source.
     */
    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {}

    @Override
    public final void releaseSource(MediaSourceCaller caller) {
        callers.remove(caller);
        if (callers.isEmpty() && handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            timeline = null;
            loadError = null;
            releaseSourceInternal();
        }
    }

    protected abstract void prepareSourceInternal(TransferListener mediaTransferListener);

    protected void releaseSourceInternal() {}

    /** Reports a new timeline to every caller. */
    protected final void refreshSourceInfo(Timeline timeline) {
        this.timeline = timeline;
        for (MediaSourceCaller caller : new ArrayList<>(callers)) {
            caller.onSourceInfoRefreshed(this, timeline);
        }
    }

    /**
     * Runs load on a thread of its own and hands its result to onLoaded on the preparing thread; a
     * failure is kept for maybeThrowSourceInfoRefreshError.
     */
    protected final <T> void loadInBackground(Callable<T> load, LoadCallback<T> onLoaded) {
        Handler target = handler;
        new Thread(() -> {
            try {
                T result = load.call();
                target.post(() -> {
                    if (handler == target) {
                        onLoaded.onLoaded(result);
                    }
                });
            } catch (Exception e) {
                IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
                target.post(() -> {
                    if (handler == target) {
                        loadError = error;
                    }
                });
            }
        }, "source loader").start();
    }

    protected interface LoadCallback<T> {
        void onLoaded(T result);
    }

    protected final MediaSourceEventListener.EventDispatcher createEventDispatcher(MediaPeriodId mediaPeriodId) {
        return eventDispatcher.withParameters(0, mediaPeriodId);
    }

    protected final DrmSessionEventListener.EventDispatcher createDrmEventDispatcher(MediaPeriodId mediaPeriodId) {
        return drmEventDispatcher.withParameters(0, mediaPeriodId);
    }
}
