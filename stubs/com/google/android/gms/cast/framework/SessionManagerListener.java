// Stand-in for the Cast framework (not served here): told when a session starts and ends.
package com.google.android.gms.cast.framework;

/**
 * The SDK's interface also has starting, ending, resuming and suspension callbacks.
 */
public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
