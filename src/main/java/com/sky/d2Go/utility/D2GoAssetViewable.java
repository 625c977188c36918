/*
 * Downloadable movie or episode entry that adds download state, playback position and a
 * Widevine-protected Bitmovin SourceItem to the inherited metadata. Download, delete and storage
 * queries go through the D2GoManager singleton. GetSkyStreamObject turns the entry into a
 * SkyStreamObject for the player, carrying the saved position.
 */
package com.sky.d2Go.utility;

import android.content.Context;

import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.quanora.Utils.ContentType;
import com.quanora.Utils.Environment;
import com.quanora.Utils.PlayerTemplate;
import com.quanora.Utils.StreamUrl;
import com.quanora.services.http.SkyDownloadObject;
import com.quanora.services.http.SkyStreamObject;

import java.util.Date;

public class D2GoAssetViewable extends D2GoMetadata {
    public Date licenseExpirationDate;
    public D2GoStatus status;
    public int duration;
    public float progress;
    public long size = 0;
    public float movieProgress;
    public long currentPosition;
    public SourceItem sourceItem;
    public boolean preparedForDownload = false;
    public OfflineContentOptions offlineContentOptions;

    public D2GoAssetViewable(SkyDownloadObject skyDownloadObject) {
        super(skyDownloadObject);
        this.duration = skyDownloadObject.duration;
        this.progress = 0;
        this.movieProgress = 0f;

        // Only the first stream URL is used; an empty list throws, and a null entry leaves
        // sourceItem and licenseExpirationDate null.
        StreamUrl url = skyDownloadObject.streamUrls.get(0);
        if (url != null) {
            this.licenseExpirationDate = url.licenseExpirationDate;
            sourceItem = new SourceItem(url.url);
            sourceItem.addDRMConfiguration(new WidevineConfiguration(url.licenseUrl));
        }
    }

    public long GetDownloadedSpaceSize(Context context) {
        return D2GoManager.getInstance(context).GetOfflineContentManager(this).getUsedStorage();
    }

    public int GetDownloadProgressAsInt() {
        // Rounds to the nearest integer, for example 42.5 becomes 43 and 42.4 becomes 42.
        return Math.round(progress);
    }

    public boolean downloadMovie(Context context) {
        // Always returns true; any failure surfaces only as an exception from PrepareDownload.
        D2GoManager.getInstance(context).PrepareDownload(this);
        return true;
    }

    public boolean deleteDownloadedMovie(Context context) {
        // Exceptions from Delete propagate to the caller, which D2GoEpisode.DeleteFiles catches.
        D2GoManager.getInstance(context).Delete(this);
        return true;
    }

    public SkyStreamObject GetSkyStreamObject(String userLng) {
        SkyStreamObject skyStreamObject = new SkyStreamObject();
        skyStreamObject.environment = Environment.SKY;
        if (skyStreamObject.returnCode.equals("SUCCESS")) {
        }
        skyStreamObject.cdn = "Zattoo";
        skyStreamObject.contentType = ContentType.DTGO;
        skyStreamObject.playerTemplate = PlayerTemplate.D2Go;
        skyStreamObject.streamTitle = this.title;
        // An entry for which IsEpisode returns true must be a D2GoEpisode, or the cast throws.
        if (this.IsEpisode()) {
            skyStreamObject.streamSubtitle = ((D2GoEpisode)this).serieTitle;
        }
        skyStreamObject.contentId = this.id;

        String lng = this.preferredLng;
        // Falls back to the user language when no preferred language is stored, so an empty value
        // with userLng "FR" gives "fr".
        if (this.preferredLng.isEmpty()) {
            lng = userLng;
        }
        skyStreamObject.preferredLng = lng.toLowerCase();
        skyStreamObject.preferredSubsLng = this.preferredSubsLng.toLowerCase();
        // Built by string concatenation, embedding only this entry's id and currentPosition; every
        // other field is fixed.
        skyStreamObject.watchTracking = "{'DoUpdate':false,'KillPlayer':{'Kill':false,'ReasonString':''},'CstId':0,'VodId':0,'DeviceId':37,'ServerId':0,'MovId':"+this.id+",'CurrentPosition':"+this.currentPosition+",'FileDuration':0,'DeviceKey':null,'Ip':null,'Lng':null,'ChannelId':0,'EventId':0,'EnvironmentId':1,'IsLive':false,'PreferredLng':'','PreferredSubsLng':'','HighlightId':0,'VideoId':0}";

        return skyStreamObject;
    }
}
