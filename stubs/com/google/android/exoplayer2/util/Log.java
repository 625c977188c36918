// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// engine's logging, which writes to the platform log.
package com.google.android.exoplayer2.util;

public final class Log {
    private Log() {}

    /**
     * Always logs, unlike the engine's, which obeys a set log level.
     */
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
