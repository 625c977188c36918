// Stand-in for the ads SDK's ad event, its types and its listener.
package com.google.ads.interactivemedia.v3.api;

/**
 * A class here; in the IMA SDK AdEvent is an interface.
 */
public class AdEvent {
    public enum AdEventType {
        AD_BREAK_READY, AD_BREAK_FETCH_ERROR, STARTED, CONTENT_RESUME_REQUESTED, CONTENT_PAUSE_REQUESTED,
        COMPLETED, SKIPPED, RESUMED, PAUSED, ALL_ADS_COMPLETED, TAPPED, CLICKED, FIRST_QUARTILE, MIDPOINT,
        THIRD_QUARTILE
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;
    private final Ad ad;

    AdEvent(AdEventType type, Ad ad) {
        this.type = type;
        this.ad = ad;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }
}
