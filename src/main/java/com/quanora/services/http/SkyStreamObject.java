/*
 * Parses a stream-session JSON response into a flat, serializable holder of playback settings, and
 * offers lookups over the parsed result. The JSON constructor records the raw text and
 * ReturnCode.Code, and fills the other fields only when that code is SUCCESS; otherwise they keep
 * their declared defaults. Optional sections are read only when present and not null, while
 * ContentType, PlayerTemplate, Environment and Cdn are required on success. The stream getters and
 * the Has/Can checks read these fields, so they reflect whatever the constructor or
 * setMainStreamUrl left in place.
 */
package com.quanora.services.http;

import com.quanora.Utils.ContentType;
import com.quanora.Utils.Environment;
import com.quanora.Utils.NextStream;
import com.quanora.Utils.PlayerTemplate;
import com.quanora.Utils.StreamTags;
import com.quanora.Utils.StreamUrl;
import com.quanora.Utils.StreamUrlType;
import com.quanora.Utils.YouboraParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkyStreamObject implements Serializable {

        /**
         * Filled from SidePanUrls by Type; an empty string means the panel is absent, which is
         * what the Has...Url checks test for.
         */
        public String zappingPanelUrl = "";
        public String episodesPanelUrl = "";
        public String statsUrl = "";
        public StreamTags streamTags = null;
        public YouboraParams youboraParams = null;
        public int cstId = 0;
        public String preferredSubsLng = "";
        public String preferredLng = "";
        public String watchTracking = "";
        /**
         * Null until a non-empty Streams array is parsed or setMainStreamUrl is called; an empty
         * Streams array leaves it null, not an empty list.
         */
        public List<StreamUrl> streamUrls = null;
        public ContentType contentType = null;
        public PlayerTemplate playerTemplate = null;
        public String returnCode = "";
        public String cdn = "";
        public String playerMetadatas = "";
        public String streamTitle = "";
        public String streamSubtitle = "";
        public Environment environment = null;
        public NextStream nextStream = null;
        public String deeplink = "";
        public boolean shouldKillPlayer = false;
        public String killPlayerReason;
        /**
         * These defaults stand when the response has no UserPreferences section or the code is not
         * SUCCESS.
         */
        public String preferredSubsColor  = "white" ;
        public String preferredSubsSize  = "m" ;
        public String imageUrl  = "" ;
        /**
         * Raw response text exactly as passed to the JSON constructor, kept even when the return
         * code is not SUCCESS.
         */
        public String json = "";
        public int contentId = 0;
        public String endOfRightsText  = "" ;
        
        public SkyStreamObject(){

        }


        /**
         * Throws JSONException when the text is not a JSON object or lacks ReturnCode.Code. It
         * also throws when a SUCCESS response lacks a required key or has a section of the wrong
         * shape. Any other code stops parsing once this.returnCode is set.
         */
        public SkyStreamObject(String json) throws JSONException {
            super();

            this.json = json;

            JSONObject jsonObject = new JSONObject(json);
            JSONObject returnCode = jsonObject.getJSONObject("ReturnCode");
            String code = returnCode.getString("Code");

            this.returnCode = code;

            // Exact, case-sensitive match: only the literal SUCCESS unlocks the rest of the parse.
            if (code.equals("SUCCESS")) {

                int contentType  = jsonObject.getInt("ContentType");
                this.contentType = ContentType.from(contentType);

                int playerTemplate  = jsonObject.getInt("PlayerTemplate");
                this.playerTemplate = PlayerTemplate.from(playerTemplate);

                int environment = jsonObject.getInt("Environment");
                this.environment = Environment.from(environment);
                this.cdn = jsonObject.getString("Cdn");
                
                // has() and isNull() together skip both a missing key and an explicit JSON null.
                if (jsonObject.has("Streams") && !jsonObject.isNull("Streams")) {
                    JSONArray streamsJsonArray = jsonObject.getJSONArray("Streams");

                    if(streamsJsonArray.length() > 0) {
                        this.streamUrls = new ArrayList<StreamUrl>();

                        for (int i = 0; i < streamsJsonArray.length(); i++) {
                            JSONObject streamJson = streamsJsonArray.getJSONObject(i);
                            StreamUrl streamUrl = new StreamUrl();

                            int streamUrlType = streamJson.getInt("streamUrlType");
                            streamUrl.streamUrlType = StreamUrlType.from(streamUrlType);

                            streamUrl.url = streamJson.getString("url");

                            // isNull is also true for a missing key, so a stream without
                            // license_url gets no license fields, and an expiration date is read
                            // only for licensed streams.
                            if(!streamJson.isNull("license_url")) {
                                streamUrl.licenseUrl = streamJson.getString("license_url");

                                if(!streamJson.isNull("licenseExpirationDate")) {

                                    try {
                                        // The pattern expects a timestamp with milliseconds and a
                                        // zone; a parse failure is swallowed, leaving
                                        // licenseExpirationDate unset while the stream is still
                                        // added.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
                                        Date licenseExpirationDate = sdf.parse(streamJson.getString("licenseExpirationDate"));
                                        streamUrl.licenseExpirationDate = licenseExpirationDate;
                                    } catch (Exception ignored) {
                                    }

                                }
                            }

                            // Entries keep the order of the Streams array, which decides which
                            // MAIN entry getMainStream finds first.
                            this.streamUrls.add(streamUrl);
                        }
                    }

                }

                if (jsonObject.has("WatchTracking") && !jsonObject.isNull("WatchTracking")) {
                    // The WatchTracking value is stored as a string and then read again as an
                    // object for its language and customer fields; each field keeps its default
                    // when null or missing.
                    this.watchTracking = jsonObject.getString("WatchTracking");

                    JSONObject tracking = jsonObject.getJSONObject("WatchTracking");

                    if (!tracking.isNull("PreferredLng")) {
                        this.preferredLng = tracking.getString("PreferredLng");
                    }

                    if (!tracking.isNull("PreferredSubsLng")) {
                        this.preferredSubsLng = tracking.getString("PreferredSubsLng");
                    }

                    if (!tracking.isNull("CstId")) {
                        this.cstId = tracking.getInt("CstId");
                    }
                }

                if (jsonObject.has("YouboraParams") && !jsonObject.isNull("YouboraParams")) {

                    JSONObject youboraParams = jsonObject.getJSONObject("YouboraParams");
                    this.youboraParams = new YouboraParams(youboraParams);
                }

                if(jsonObject.has("SidePanUrls") && !jsonObject.isNull("SidePanUrls")){
                    JSONArray urlArray = jsonObject.getJSONArray("SidePanUrls");

                    // Unrecognised Type values are ignored; if a Type repeats, the later entry's
                    // Url overwrites the earlier one.
                    for(int i = 0; i < urlArray.length(); i++){
                        JSONObject urlObj = urlArray.getJSONObject(i);

                        String type = urlObj.getString("Type");

                        switch(type){
                            case "LIVE_SPORT":
                                this.zappingPanelUrl = urlObj.getString("Url");
                                break;
                            case "LIVE_STATS":
                                this.statsUrl = urlObj.getString("Url");
                                break;
                            case "EPISODES":
                                this.episodesPanelUrl = urlObj.getString("Url");
                                break;
                        }
                    }
                }

                if (jsonObject.has("StreamTags") && !jsonObject.isNull("StreamTags")) {
                    JSONArray streamsJsonArray = jsonObject.getJSONArray("StreamTags");

                    if(streamsJsonArray.length() > 0) {

                        this.streamTags = new StreamTags();

                        for (int i = 0; i < streamsJsonArray.length(); i++) {
                            JSONObject streamJson = streamsJsonArray.getJSONObject(i);
                            StreamTag streamTag = new StreamTag(streamJson);

                            this.streamTags.add(streamTag);

                        }
                    }

                }

                if (jsonObject.has("PlayerMetadatas") && !jsonObject.isNull("PlayerMetadatas")) {
                    // As with WatchTracking, the whole value is kept as text and then walked as an
                    // array for TITLE, SUBTITLE, IMAGE and ENDOFRIGHTSDATE; a later duplicate wins
                    // and other types are skipped.
                    this.playerMetadatas = jsonObject.getString("PlayerMetadatas");

                    JSONArray playerMetadataArray = jsonObject.getJSONArray("PlayerMetadatas");

                    if(playerMetadataArray.length() > 0) {
                        for(int i = 0; i  < playerMetadataArray.length(); i++){
                            JSONObject metaObj = playerMetadataArray.getJSONObject(i);

                            String type = metaObj.getString("Type");

                            switch(type){
                                case "TITLE":
                                    this.streamTitle = metaObj.getString("Value");
                                    break;
                                case "SUBTITLE":
                                    this.streamSubtitle = metaObj.getString("Value");
                                    break;
                                case "IMAGE":
                                    this.imageUrl = metaObj.getString("Value");
                                    break;
                                case "ENDOFRIGHTSDATE":
                                    this.endOfRightsText = metaObj.getString("Value");
                                    break;
                            }

                        }
                    }

                }

                // A present NextStream must carry Id, Url, ContentType and WithCreateCommand, or
                // the constructor throws; HasNextStreamToken tests only that this object exists.
                if (jsonObject.has("NextStream") && !jsonObject.isNull("NextStream")) {
                    JSONObject nextStreamJson = jsonObject.getJSONObject("NextStream");

                    this.nextStream = new NextStream();

                    this.nextStream.id = nextStreamJson.getInt("Id");
                    this.nextStream.url = nextStreamJson.getString("Url");
                    this.nextStream.contentType = ContentType.from(nextStreamJson.getInt("ContentType"));
                    this.nextStream.withCreateCommand = nextStreamJson.getBoolean("WithCreateCommand");
                }

                if (jsonObject.has("UserPreferences") && !jsonObject.isNull("UserPreferences")) {

                    JSONObject userPreferences= jsonObject.getJSONObject("UserPreferences");

                    // Both keys are required once UserPreferences is present; they replace the
                    // white/m defaults.
                    this.preferredSubsColor = userPreferences.getString("SubtitlesColor");
                    this.preferredSubsSize = userPreferences.getString("SubtitlesSize");
                }
            }
        }

        public String GetCstIdAsString(){
            // Decimal text of cstId, e.g. 0 becomes "0" when WatchTracking gave no CstId.
            return "" + this.cstId;
        }

        /**
         * Returns the first MAIN entry in list order, or null when the list has none.
         */
        public StreamUrl getMainStream(){
            for(int i = 0; i < this.streamUrls.size(); i++){
                StreamUrl streamUrl = this.streamUrls.get(i);

                if(streamUrl.streamUrlType == StreamUrlType.MAIN){
                    return streamUrl;
                }
            }
            return null;
        }

        /**
         * Appends a new MAIN entry instead of replacing one, creating the list if needed;
         * getMainStream still returns an earlier MAIN if the list already had one.
         */
        public void setMainStreamUrl(String streamUrl, String licenUrl){
            if(this.streamUrls == null){
                this.streamUrls = new ArrayList<StreamUrl>();
            }

            this.streamUrls.add(new StreamUrl(streamUrl, licenUrl, StreamUrlType.MAIN));
        }

        /**
         * Prefers a CAST entry and falls back to MAIN; within each type the last match in the list
         * wins. For [MAIN a, CAST b, MAIN c] it returns b; for [MAIN a, MAIN c] it returns c; with
         * neither type it returns null.
         */
        public StreamUrl getCastStream(){
            StreamUrl castUrl = null;
            StreamUrl mainUrl = null;

            for(int i = 0; i < this.streamUrls.size(); i++){
                StreamUrl streamUrl = this.streamUrls.get(i);

                if(streamUrl.streamUrlType == StreamUrlType.MAIN){
                    mainUrl = streamUrl;
                }
                else{
                    if(streamUrl.streamUrlType == StreamUrlType.CAST){
                        castUrl = streamUrl;
                    }
                }
            }

            if(castUrl != null){
                return castUrl;
            }
            else{
                return mainUrl;
            }
        }

        /**
         * True only for a non-null, non-empty episodesPanelUrl; the zapping and stats checks below
         * follow the same rule.
         */
        public boolean HasEpisodesPanelUrl(){
            if(this.episodesPanelUrl != null && !this.episodesPanelUrl.equals("")){
                return true;
            }
            return false;
        }

        public boolean HasZappingPanelUrl(){
            if(this.zappingPanelUrl != null && !this.zappingPanelUrl.equals("")){
                return true;
            }
            return false;
        }

        public boolean HasStatsUr(){
            if(this.statsUrl != null && !this.statsUrl.equals("")){
                return true;
            }
            return false;
        }

        public boolean HasNextStreamToken(){

            if(this.nextStream != null){
                return true;
            }
            return false;
        }

        /**
         * Only the Live template blocks pausing; any other template, including null when nothing
         * was parsed, reports true.
         */
        public boolean CanBePaused(){
            if(this.playerTemplate == PlayerTemplate.Live){
                return false;
            }
            return true;
        }
}
