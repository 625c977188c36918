// Stand-in for the QoS analytics plugin (an outside analytics service, not served here): it keeps
// its options and adapter and whether a view is running; nothing is reported anywhere.
package com.npaw.youbora.lib6.plugin;

import android.content.Context;

import com.npaw.youbora.lib6.YouboraLog;
import com.npaw.youbora.lib6.bitmovin.BitmovinAdapter;

public class Plugin {
    private Options options;
    private BitmovinAdapter adapter;
    private boolean enabled = true;
    private boolean viewStarted;

    public Plugin(Options options, Context context) {
        this.options = options;
    }

    public void setAdapter(BitmovinAdapter adapter) { this.adapter = adapter; }
    public BitmovinAdapter getAdapter() { return adapter; }
    public void setOptions(Options options) { this.options = options; }
    public void enable() { enabled = true; }
    public void disable() { enabled = false; }

    public void fireInit() {
        if (enabled) {
            viewStarted = true;
            YouboraLog.debug("init " + options.getContentTitle());
        }
    }

    public void fireStop() {
        viewStarted = false;
    }
}
