// Stand-in for the player vendor's analytics collector (an outside analytics service, not served
// here): it keeps the player it is attached to; nothing is reported anywhere.
package com.bitmovin.analytics;

public class BitmovinAnalytics {
    protected final BitmovinAnalyticsConfig config;
    protected Object player;

    public BitmovinAnalytics(BitmovinAnalyticsConfig config) {
        this.config = config;
    }

    public void detachPlayer() {
        player = null;
    }
}
