// Stand-in for the QoS analytics plugin's log (an outside analytics service, not served here):
// messages go to the platform log.
package com.npaw.youbora.lib6;

import android.util.Log;

public class YouboraLog {
    public static void debug(String message) {
        // Logs always here; Youbora filters by its debug level.
        Log.d("Youbora", message);
    }
}
