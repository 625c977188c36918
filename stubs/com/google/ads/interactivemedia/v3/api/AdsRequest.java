// Stand-in for the ads SDK's ad request: the ad tag URL to load.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private String adTagUrl;

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }
}
