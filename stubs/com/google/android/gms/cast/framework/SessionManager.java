// Stand-in for the Cast framework (not served here): keeps the current session. startSession is the
// stand-in's way in for what a person does in the route chooser: pick a receiver device.
package com.google.android.gms.cast.framework;

import castdevice.ReceiverDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    @SuppressWarnings("unchecked")
    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** Connects to the device, ending the session before, and tells the listeners. */
    public CastSession startSession(ReceiverDevice device) {
        endCurrentSession(false);
        castContext.deviceFound(device);
        castContext.setCastState(CastState.CONNECTING);
        CastSession session = new CastSession(device, "session-" + (++sessionCount));
        currentSession = session;
        castContext.setCastState(CastState.CONNECTED);
        for (SessionManagerListener<CastSession> listener : listeners) {
            // Only onSessionStarted is called; the Cast SDK first calls onSessionStarting.
            listener.onSessionStarted(session, session.getSessionId());
        }
        return session;
    }

    /** stopCasting also stops the media on the receiver. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        currentSession = null;
        session.end(stopCasting);
        castContext.setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<CastSession> listener : listeners) {
            // The error is always 0 here, and no onSessionEnding comes before it as the Cast SDK
            // sends.
            listener.onSessionEnded(session, 0);
        }
    }
}
