// Stand-in for the player vendor's analytics configuration (an outside analytics service, not
// served here): it keeps the keys and the values that the app sets.
package com.bitmovin.analytics;

public class BitmovinAnalyticsConfig {
    private final String key;
    private final String playerKey;
    private String title;
    private String cdnProvider;
    private String customUserId;
    private boolean isLive;
    private String videoId;
    private String mpdUrl;
    private String customData1;

    public BitmovinAnalyticsConfig(String key, String playerKey) {
        this.key = key;
        this.playerKey = playerKey;
    }

    public void setTitle(String title) { this.title = title; }
    public void setCdnProvider(String cdnProvider) { this.cdnProvider = cdnProvider; }
    public void setCustomUserId(String customUserId) { this.customUserId = customUserId; }
    public void setIsLive(boolean isLive) { this.isLive = isLive; }
    public void setVideoId(String videoId) { this.videoId = videoId; }
    public void setMpdUrl(String mpdUrl) { this.mpdUrl = mpdUrl; }
    public void setCustomData1(String customData1) { this.customData1 = customData1; }
}
