// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): conditions
// for downloading (network, unmetered network, charging, idle device), and which of them the device
// does not meet now.
package com.google.android.exoplayer2.scheduler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;

public final class Requirements implements Parcelable {
    public static final int NETWORK = 1;
    public static final int NETWORK_UNMETERED = 1 << 1;
    public static final int DEVICE_IDLE = 1 << 2;
    public static final int DEVICE_CHARGING = 1 << 3;

    private final int requirements;

    public Requirements(int requirements) {
        // An unmetered network is a network too.
        this.requirements = (requirements & NETWORK_UNMETERED) != 0 ? requirements | NETWORK : requirements;
    }

    public int getRequirements() {
        return requirements;
    }

    /** The requirements (as flags) that the device does not meet now; 0 when all are met. */
    public int getNotMetRequirements(Context context) {
        int notMet = 0;
        if ((requirements & NETWORK) != 0) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                // Only isConnected is checked; ExoPlayer on API 24 and later also requires the
                // network to have validated internet capability.
                notMet |= requirements & (NETWORK | NETWORK_UNMETERED);
            } else if ((requirements & NETWORK_UNMETERED) != 0 && connectivity.isActiveNetworkMetered()) {
                notMet |= NETWORK_UNMETERED;
            }
        }
        if ((requirements & DEVICE_CHARGING) != 0) {
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (status != BatteryManager.BATTERY_STATUS_CHARGING && status != BatteryManager.BATTERY_STATUS_FULL) {
                notMet |= DEVICE_CHARGING;
            }
        }
        if ((requirements & DEVICE_IDLE) != 0) {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Only isDeviceIdleMode counts as idle here; before API 23 ExoPlayer instead treats a
            // non-interactive device as idle.
            if (power == null || !power.isDeviceIdleMode()) {
                notMet |= DEVICE_IDLE;
            }
        }
        return notMet;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Requirements && ((Requirements) o).requirements == requirements;
    }

    @Override
    public int hashCode() {
        return requirements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requirements);
    }

    public static final Parcelable.Creator<Requirements> CREATOR = new Parcelable.Creator<Requirements>() {
        @Override
        public Requirements createFromParcel(Parcel in) {
            return new Requirements(in.readInt());
        }

        @Override
        public Requirements[] newArray(int size) {
            return new Requirements[size];
        }
    };
}
