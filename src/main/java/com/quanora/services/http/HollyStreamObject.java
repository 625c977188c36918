/*
 * Parses a stream-description JSON response into a serializable holder of playback values: URL,
 * return code, licence URL, cover and title, monitoring info, player template, panel URLs,
 * next-episode data and preferred audio and subtitle languages. The no-argument constructor fills
 * every string with "" and numbers with 0, apart from a player template of 1. The JSON constructor
 * requires some keys and falls back to defaults for the optional ones. Nested parts are handed to
 * Metadatas and StreamTag for their own parsing. GetStreamType is derived from the player template
 * on each call rather than stored.
 */
package com.quanora.services.http;

import com.quanora.Utils.StreamTags;
import com.quanora.Utils.StreamType;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization writes the Metadatas and StreamTags references along with the strings and
 * numbers, so when those are non-null their classes must also be Serializable, or writing the
 * object fails with NotSerializableException.
 */
public class HollyStreamObject implements Serializable {

    private String url;
    private String returnCode;
    private String downloadObject;
    private String licenseUrl;
    private boolean isReplay;

    private String title;
    private int cstId;
    private String coverUrl;

    private String monitoringInfo;
    private int playerTemplate;

    private String statsUrl;
    private Metadatas metadatas;

    private String nextUrlToken;
    private String cdn;
    private String episodesPanelUrl;
    private String zappingPanelUrl;
    private int nextEpisodeId;

    private String preferredLng;
    private String preferredSubsLng;

    private StreamTags streamTags;

    public String GetUrl() {
        return url;
    }

    public void SetUrl(String url) {
        this.url = url;
    }

    public String GetReturnCode() {
        return returnCode;
    }

    public void SetReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String GetDownloadObject()
    {
        return downloadObject;
    }

    public void SetdownloadObject(String downloadObject)
    {
        this.downloadObject = downloadObject;
    }

    public String GetLicenseUrl() {
        return licenseUrl;
    }

    public void SetLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    public boolean GetIsReplay() {
        return isReplay;
    }

    public void SetIsReplay(boolean isReplay) {
        this.isReplay = isReplay;
    }

    public String GetCoverUrl() {
        return coverUrl;
    }

    public void SetCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int GetCstId() {
        return cstId;
    }

    public void SetCstId(int cstId) {
        this.cstId = cstId;
    }

    public String GetTitle() {
        return title;
    }

    public void SetTitle(String title) {
        this.title = title;
    }

    public String GetMonitoringInfo() {
        return monitoringInfo;
    }

    public void SetMonitoringInfo(String monitoringInfo) {
        this.monitoringInfo = monitoringInfo;
    }

    public int GetPlayerTemplate() {
        return playerTemplate;
    }

    public void SetPlayerTemplate(int playerTemplate) {
        this.playerTemplate = playerTemplate;
    }

    public String GetStatsUrl() {
        return statsUrl;
    }

    public void SetStatsUrl(String statsUrl) {
        this.statsUrl = statsUrl;
    }

    public Metadatas GetMetadatas()
    {
        return metadatas;
    }

    public void SetMetadatas(Metadatas metadatas)
    {
        this.metadatas = metadatas;
    }

    public String GetNextUrlToken()
    {
        return nextUrlToken;
    }

    public void SetNextUrlToken(String nextUrlToken)
    {
        this.nextUrlToken = nextUrlToken;
    }



    /**
     * Computed on every call through StreamType.from, so it always follows the latest
     * SetPlayerTemplate value. A default-constructed object maps template 1.
     */
    public StreamType GetStreamType() {
        return StreamType.from(playerTemplate);
    }

    public StreamTags GetStreamTags() { return this.streamTags; }
    public void SetStreamTags(StreamTags streamTags) { this.streamTags = streamTags; }

    public String GetCdn() { return cdn; }

    public void SetCdn(String cdn) {this.cdn=cdn;}

    public String GetEpisodesPanelUrl() { return episodesPanelUrl; }

    public void SetEpisodesPanelUrl(String episodesPanelUrl) { this.episodesPanelUrl=episodesPanelUrl;}

    public String GetZappingPanelUrl() { return zappingPanelUrl; }

    public void SetZappingPanelUrl(String zappingPanelUrl){ this.zappingPanelUrl=zappingPanelUrl;}

    public int GetNextEpisodeId() { return nextEpisodeId; }

    public void SetNextEpisodeId(int nextEpisodeId){ this.nextEpisodeId=nextEpisodeId;}

    public String GetPreferredLng(){ return this.preferredLng; }

    public void SetPreferredLng(String preferredLng){this.preferredLng=preferredLng;}

    public String GetPreferredSubsLng(){ return this.preferredSubsLng; }

    public void SetPreferredSubsLng(String preferredSubsLng){this.preferredSubsLng=preferredSubsLng;}

    /**
     * Strings start as "" rather than null, so callers can read them without null checks.
     * metadatas is null, and streamTags is never assigned here, so it also stays null.
     */
    public HollyStreamObject() {
        url = "";
        returnCode = "";
        downloadObject = "";
        licenseUrl = "";
        isReplay = false;
        title = "";
        cstId = 0;
        coverUrl = "";
        monitoringInfo = "";
        playerTemplate = 1;
        statsUrl = "";
        metadatas = null;
        nextUrlToken="";
        cdn="";
        episodesPanelUrl = "";
        zappingPanelUrl = "";
        nextEpisodeId = 0;
        this.preferredLng = "";
        this.preferredSubsLng = "";
    }

    /**
     * Url, ReturnCode.Code, CoverUrl, CstId, Title, IsReplay, MonitoringInfo and PlayerTemplate
     * are read with org.json getters. These throw JSONException when a key is missing or has the
     * wrong type, so the constructor fails as a whole rather than leaving a half-filled object.
     */
    public HollyStreamObject(String jsonText) throws JSONException {


        JSONObject json = new JSONObject(jsonText);
        url = json.getString("Url");

        // ReturnCode must be a nested object; only its Code string is kept.
        JSONObject retcodeJson = json.getJSONObject("ReturnCode");
        returnCode = retcodeJson.getString("Code");

        // isNull is true both for an absent key and for a JSON null. In either case downloadObject
        // is not assigned, so it stays null rather than "" as in the no-argument constructor. When
        // present, the nested object is stored as its JSON text.
        if(!json.isNull("Download")) {
            downloadObject=json.getJSONObject("Download").toString();
        }

        // As with Download, an absent or null LicenseUrl leaves licenseUrl null, not "".
        if ( !json.isNull("LicenseUrl") )
            licenseUrl = json.getString("LicenseUrl");


        coverUrl = json.getString("CoverUrl");
        cstId=json.getInt("CstId");
        title = json.getString("Title");

        isReplay = json.getBoolean("IsReplay");

        monitoringInfo = json.getString("MonitoringInfo");
        playerTemplate = json.getInt("PlayerTemplate");

        if ( json.has("UrlStats") && !json.isNull("UrlStats") )
            statsUrl = json.getString("UrlStats");
        else
            statsUrl="";

        // Only the nested Movie object is passed to Metadatas. An absent or null Metadatas, or one
        // without a Movie value, leaves metadatas null. A Metadatas value that is not an object
        // makes getJSONObject throw.
        if(     json.has("Metadatas") && !json.isNull("Metadatas")
                && !(json.getJSONObject("Metadatas").isNull("Movie"))     ) {
            metadatas = new Metadatas(json.getJSONObject("Metadatas").getJSONObject("Movie") );
        }
        else {
            metadatas = null;
        }

        if(json.has("NextUrlToken"))
            nextUrlToken=json.getString("NextUrlToken");
        else
            nextUrlToken="";

        // An empty array leaves streamTags null, just like an absent key, so callers see null and
        // never an empty collection. Every array element must be a JSON object.
        streamTags = null;
        if ( json.has("StreamTags") && !json.isNull("StreamTags") ) {
            JSONArray streamTagsJson = json.getJSONArray("StreamTags");
            if ( streamTagsJson.length() > 0 ) {
                streamTags = new StreamTags();
                for (int i = 0; i < streamTagsJson.length(); i++) {
                    JSONObject streamTagJson = streamTagsJson.getJSONObject(i);
                    streamTags.add(new StreamTag(streamTagJson));
                }
            }
        }

        // Only the key's presence is tested. Without it, a fixed default CDN name is used rather
        // than "".
        if(json.has("Cdn"))
            cdn=json.getString("Cdn");
        else
            cdn="ZATTOOEU";

        if ( json.has("UrlEpisodes") && !json.isNull("UrlEpisodes") )
            episodesPanelUrl = json.getString("UrlEpisodes");
        else
            episodesPanelUrl="";

        if ( json.has("UrlZap") && !json.isNull("UrlZap") )
            zappingPanelUrl = json.getString("UrlZap");
        else
            zappingPanelUrl="";

        // Without the key, nextEpisodeId is 0, the same value the no-argument constructor uses.
        if(json.has("NextEpisodeId"))
            nextEpisodeId = json.getInt("NextEpisodeId");
        else
            nextEpisodeId = 0;

        if ( json.has("PreferredLng") && !json.isNull("PreferredLng")  )
            this.preferredLng = json.getString("PreferredLng");
        else
            this.preferredLng = "";
        if ( json.has("PreferredSubsLng") && !json.isNull("PreferredSubsLng")  )
            this.preferredSubsLng = json.getString("PreferredSubsLng");
        else
            this.preferredSubsLng = "";
    }

}
