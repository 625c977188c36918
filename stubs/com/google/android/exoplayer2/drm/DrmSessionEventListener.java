// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): listener for
// DRM session events. The stand-in opens no sessions, so it has no DRM event to deliver.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public interface DrmSessionEventListener {
    /** The listeners added to a source, with the period that their events would concern. */
    final class EventDispatcher {
        public final int windowIndex;
        public final MediaSource.MediaPeriodId mediaPeriodId;
        private final CopyOnWriteArrayList<Object[]> listenersAndHandlers;

        public EventDispatcher() {
            this(new CopyOnWriteArrayList<>(), 0, null);
        }

        private EventDispatcher(CopyOnWriteArrayList<Object[]> listenersAndHandlers, int windowIndex,
                                MediaSource.MediaPeriodId mediaPeriodId) {
            this.listenersAndHandlers = listenersAndHandlers;
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
        }

        public EventDispatcher withParameters(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            return new EventDispatcher(listenersAndHandlers, windowIndex, mediaPeriodId);
        }

        public void addEventListener(Handler handler, DrmSessionEventListener listener) {
            listenersAndHandlers.add(new Object[] {listener, handler});
        }

        public void removeEventListener(DrmSessionEventListener listener) {
            listenersAndHandlers.removeIf(entry -> entry[0] == listener);
        }
    }
}
