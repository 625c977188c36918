/*
 * Lets Cast session observers override only the callbacks they need; the session started and ended
 * callbacks do nothing by default.
 */
package com.bitmovin.player.cast.session

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * A session listener that ignores every callback; subclasses override the ones they need.
 */
abstract class SessionListener : SessionManagerListener<CastSession> {
    override fun onSessionStarted(session: CastSession, sessionId: String) {}

    override fun onSessionEnded(session: CastSession, error: Int) {}
}
