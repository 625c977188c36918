// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): watches the
// device (network, power and idle broadcasts) and tells its listener when the set of unmet
// requirements changes.
package com.google.android.exoplayer2.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

public class RequirementsWatcher {
    public interface Listener {
        void onRequirementsStateChanged(RequirementsWatcher requirementsWatcher, int notMetRequirements);
    }

    protected final Context context;
    protected final Requirements requirements;
    private final Listener listener;
    private final Handler handler;
    private BroadcastReceiver receiver;
    private int notMetRequirements;

    public RequirementsWatcher(Context context, Listener listener, Requirements requirements) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.requirements = requirements;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public Requirements getRequirements() {
        return requirements;
    }

    /** Starts watching; returns the requirements not met now. */
    public int start() {
        notMetRequirements = requirements.getNotMetRequirements(context);
        // The filter always holds these four actions, whatever the requirements, and none for
        // storage; ExoPlayer's watcher adds only the actions its requirements need, including
        // storage low and OK, and screen on and off for idle before API 23.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int notMet = requirements.getNotMetRequirements(RequirementsWatcher.this.context);
                if (receiver == this && notMet != notMetRequirements) {
                    notMetRequirements = notMet;
                    listener.onRequirementsStateChanged(RequirementsWatcher.this, notMet);
                }
            }
        };
        context.registerReceiver(receiver, filter, null, handler);
        return notMetRequirements;
    }

    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
