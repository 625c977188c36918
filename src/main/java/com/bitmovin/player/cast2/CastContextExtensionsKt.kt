/*
 * Returns the Cast context's current session only while connected, for callers that need a live
 * session.
 */
package com.bitmovin.player.cast2

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession

/**
 * A session that exists but is not connected yields null, the same as no session.
 */
fun CastContext.getConnectedCastSession(): CastSession? =
    this.sessionManager.currentCastSession?.takeIf { it.isConnected }
