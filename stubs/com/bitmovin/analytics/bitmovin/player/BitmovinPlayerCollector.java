// Stand-in for the player vendor's analytics collector for its player (an outside analytics
// service, not served here): attaching keeps the player; nothing is reported anywhere.
package com.bitmovin.analytics.bitmovin.player;

import android.content.Context;

import com.bitmovin.analytics.BitmovinAnalytics;
import com.bitmovin.analytics.BitmovinAnalyticsConfig;
import com.bitmovin.player.BitmovinPlayer;

public class BitmovinPlayerCollector extends BitmovinAnalytics {
    public BitmovinPlayerCollector(BitmovinAnalyticsConfig config, Context context) {
        super(config);
    }

    public void attachPlayer(BitmovinPlayer player) {
        this.player = player;
    }
}
