// Stand-in for the ads SDK's error event and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
