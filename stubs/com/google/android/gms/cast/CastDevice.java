// Stand-in for the Cast framework (not served here): a receiver device as the sender sees it.
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;

    /**
     * The Cast SDK's CastDevice has no public constructor.
     */
    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
