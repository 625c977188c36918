// Stand-in for the ads SDK's ad: the linear ad read from a VAST tag (id, title, duration, media file,
// click-through URL); the other fields are empty.
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final String adId;
    private final String title;
    private final double duration;
    private final String mediaFileUrl;
    private final String clickThroughUrl;

    Ad(String adId, String title, double duration, String mediaFileUrl, String clickThroughUrl) {
        this.adId = adId;
        this.title = title;
        this.duration = duration;
        this.mediaFileUrl = mediaFileUrl;
        this.clickThroughUrl = clickThroughUrl;
    }

    /**
     * Always true here because the loader builds only linear ads; IMA gives false for a nonlinear
     * ad.
     */
    public boolean isLinear() { return true; }
    public String getAdId() { return adId; }
    public double getDuration() { return duration; }
    /**
     * Always -1, which IMA uses for an ad that can't be skipped, even when the VAST gives a skip
     * offset.
     */
    public double getSkipTimeOffset() { return -1.0; }
    public int getVastMediaWidth() { return 0; }
    public int getVastMediaHeight() { return 0; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public int getVastMediaBitrate() { return 0; }
    public String getTitle() { return title; }
    public String getDescription() { return null; }
    public String getAdSystem() { return null; }
    public String[] getAdWrapperIds() { return new String[0]; }
    public String getAdvertiserName() { return null; }
    public String getCreativeId() { return null; }
    public String getCreativeAdId() { return null; }
    public String getUniversalAdIdRegistry() { return "unknown"; }
    public String getUniversalAdIdValue() { return "unknown"; }
    public String getSurveyUrl() { return null; }
    public String getContentType() { return null; }
    public String getDealId() { return null; }
    public String getTraffickingParameters() { return null; }
}
