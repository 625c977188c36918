// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): listener for
// a source's loading events; the stand-in reports each change of the format that a period's loader
// passes downstream.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

public interface MediaSourceEventListener {
    default void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                           MediaLoadData mediaLoadData) {}

    /** Delivers a source's events for one period, each on the handler its listener was added with. */
    final class EventDispatcher {
        public final int windowIndex;
        public final MediaSource.MediaPeriodId mediaPeriodId;
        private final CopyOnWriteArrayList<ListenerAndHandler> listenersAndHandlers;

        public EventDispatcher() {
            this(new CopyOnWriteArrayList<>(), 0, null);
        }

        private EventDispatcher(CopyOnWriteArrayList<ListenerAndHandler> listenersAndHandlers, int windowIndex,
                                MediaSource.MediaPeriodId mediaPeriodId) {
            this.listenersAndHandlers = listenersAndHandlers;
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
        }

        public EventDispatcher withParameters(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            return new EventDispatcher(listenersAndHandlers, windowIndex, mediaPeriodId);
        }

        public void addEventListener(Handler handler, MediaSourceEventListener listener) {
            listenersAndHandlers.add(new ListenerAndHandler(listener, handler));
        }

        public void removeEventListener(MediaSourceEventListener listener) {
            listenersAndHandlers.removeIf(entry -> entry.listener == listener);
        }

        public void downstreamFormatChanged(MediaLoadData mediaLoadData) {
            for (ListenerAndHandler entry : listenersAndHandlers) {
                // The stub always posts, even when called on the handler's own thread; ExoPlayer's
                // dispatcher runs the call at once in that case.
                entry.handler.post(() -> entry.listener.onDownstreamFormatChanged(windowIndex, mediaPeriodId, mediaLoadData));
            }
        }

        private static final class ListenerAndHandler {
            final MediaSourceEventListener listener;
            final Handler handler;

            ListenerAndHandler(MediaSourceEventListener listener, Handler handler) {
                this.listener = listener;
                this.handler = handler;
            }
        }
    }
}
