// Stand-in for the ads SDK's "ads loaded" event: carries the manager of the loaded ad.
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
