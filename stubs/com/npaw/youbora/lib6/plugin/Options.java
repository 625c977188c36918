// Stand-in for the QoS analytics plugin's options (an outside analytics service, not served here):
// it keeps the values that the app sets.
package com.npaw.youbora.lib6.plugin;

/**
 * Only stores the values the app sets; in this stub contentTitle is the one value that can be read
 * back, and the others are written but never read.
 */
public class Options {
    private String accountCode;
    private String username;
    private String contentTitle;
    private Boolean contentIsLive;
    private String contentCdn;
    private String contentTvShow;
    private String contentSeason;
    private String contentEpisodeTitle;
    private String contentChannel;
    private String contentId;
    private String contentType;
    private String contentGenre;
    private String contentLanguage;
    private String contentPlaybackType;
    private String contentDrm;
    private String contentCustomDimension1;
    private Boolean contentIsLiveNoSeek;
    private String appName;
    private String deviceType;
    private String deviceCode;
    private String appReleaseVersion;
    private String userType;

    public void setAccountCode(String accountCode) { this.accountCode = accountCode; }
    public void setUsername(String username) { this.username = username; }
    public void setContentTitle(String contentTitle) { this.contentTitle = contentTitle; }
    public String getContentTitle() { return contentTitle; }
    public void setContentIsLive(Boolean contentIsLive) { this.contentIsLive = contentIsLive; }
    public void setContentCdn(String contentCdn) { this.contentCdn = contentCdn; }
    public void setContentTvShow(String contentTvShow) { this.contentTvShow = contentTvShow; }
    public void setContentSeason(String contentSeason) { this.contentSeason = contentSeason; }
    public void setContentEpisodeTitle(String contentEpisodeTitle) { this.contentEpisodeTitle = contentEpisodeTitle; }
    public void setContentChannel(String contentChannel) { this.contentChannel = contentChannel; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setContentGenre(String contentGenre) { this.contentGenre = contentGenre; }
    public void setContentLanguage(String contentLanguage) { this.contentLanguage = contentLanguage; }
    public void setContentPlaybackType(String contentPlaybackType) { this.contentPlaybackType = contentPlaybackType; }
    public void setContentDrm(String contentDrm) { this.contentDrm = contentDrm; }
    public void setContentCustomDimension1(String value) { this.contentCustomDimension1 = value; }
    public void setContentIsLiveNoSeek(Boolean contentIsLiveNoSeek) { this.contentIsLiveNoSeek = contentIsLiveNoSeek; }
    public void setAppName(String appName) { this.appName = appName; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public void setDeviceCode(String deviceCode) { this.deviceCode = deviceCode; }
    public void setAppReleaseVersion(String appReleaseVersion) { this.appReleaseVersion = appReleaseVersion; }
    public void setUserType(String userType) { this.userType = userType; }
}
