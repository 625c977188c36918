/*
 * Collects the player's display settings into public fields and serializes them with ToJson into
 * one flat JSON object. The first constructor derives everything from a SkyStreamObject: its
 * environment becomes an env string, its panel URLs and next-stream token switch on button flags,
 * and its language preferences are lowered. The second constructor fills fixed defaults for a Vod
 * stream in the show environment when only a language is known. The fields are public and may be
 * changed between construction and ToJson.
 */
package com.sky.player.utility;

import android.util.Log;

import com.quanora.Utils.PlayerTemplate;
import com.quanora.Utils.StreamTags;
import com.quanora.services.http.SkyStreamObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMPlayerTemplate {

    public String env = "default";
    public String lng;

    public boolean hasZapBtn = false;
    public boolean hasLiveStatsBtn = false;
    public boolean hasEpisodesBtn = false;
    public boolean hasNextStreamBtn = false;
    public StreamTags streamTags = null;
    public String audioLng = "";
    public String subLng = "";
    public String streamType = "";
    public SubtitlesPreferences subtitlesPreferences;
    public boolean isSidePanOpen = false;
    public String endOfRightsText = "";

    public BMPlayerTemplate(SkyStreamObject skyStreamObject, String lng, boolean isSidePanOpen) {

        // Environment values map to lower-case env strings, and SKY and any unlisted value both
        // give "default".
        switch (skyStreamObject.environment){
            case SKY:
                this.env = "default";
                break;
            case SKY_SHOW:
                this.env = "show";
                break;
            case SKY_SPORT:
                this.env = "sport";
                break;
            case SKY_STORE:
                this.env = "store";
                break;
            default:
                this.env = "default";
                break;
        }

        this.lng = lng;

        // Each button flag can only be switched on here; without the matching panel URL or token
        // it keeps its false default.
        if(skyStreamObject.HasEpisodesPanelUrl())
            this.hasEpisodesBtn = true;
        if(skyStreamObject.HasZappingPanelUrl())
            this.hasZapBtn = true;
        if(skyStreamObject.HasStatsUr())
            this.hasLiveStatsBtn = true;
        if(skyStreamObject.HasNextStreamToken())
            this.hasNextStreamBtn = true;

        // The template enum's name is lowered, so PlayerTemplate.Vod gives "vod".
        this.streamType = skyStreamObject.playerTemplate.toString().toLowerCase();
        // An empty preference becomes null rather than an empty string, so ToJson leaves the key
        // out, while "FR" becomes "fr".
        this.audioLng = !skyStreamObject.preferredLng.equals("") ? skyStreamObject.preferredLng.toLowerCase() : null;
        this.subLng = !skyStreamObject.preferredSubsLng.equals("") ? skyStreamObject.preferredSubsLng.toLowerCase() : null;

        this.streamTags = skyStreamObject.streamTags;

        this.subtitlesPreferences = new SubtitlesPreferences();
        this.subtitlesPreferences.subtitlesColor = skyStreamObject.preferredSubsColor;
        this.subtitlesPreferences.subtitlesSize = skyStreamObject.preferredSubsSize;

        this.isSidePanOpen = isSidePanOpen;
        this.endOfRightsText = skyStreamObject.endOfRightsText;
    }

    public BMPlayerTemplate(String lng) {
        this.env = "show";
        this.lng = lng;

        this.hasZapBtn = false;
        this.hasLiveStatsBtn = false;
        this.hasEpisodesBtn = false;
        this.hasNextStreamBtn = false;
        this.streamTags = null;
        // Audio follows the UI language and subtitles are off, and isSidePanOpen keeps its false
        // default.
        this.audioLng = lng;
        this.subLng = null;
        this.streamType = PlayerTemplate.Vod.toString().toLowerCase();

        this.subtitlesPreferences = new SubtitlesPreferences();
        this.subtitlesPreferences.subtitlesColor = "white";
        this.subtitlesPreferences.subtitlesSize = "m";

        this.endOfRightsText = "";
    }

    public JSONObject ToJson(){
        JSONObject jso = new JSONObject();

        try {
            jso.put("env", this.env);
            jso.put("lng", this.lng);
            jso.put("hasZapBtn", this.hasZapBtn);
            jso.put("hasLiveStatsBtn", this.hasLiveStatsBtn);
            jso.put("hasEpisodesBtn", this.hasEpisodesBtn);
            jso.put("hasNextStreamBtn", this.hasNextStreamBtn);
            // Missing tags are sent as an empty array so this key is always present, whereas a
            // null audioLng or subLng removes its key because org.json's put drops null values.
            jso.put("streamTags", this.streamTags != null ? this.streamTags.ToJson() : new JSONArray());
            jso.put("audioLng", this.audioLng);
            jso.put("subLng", this.subLng);
            jso.put("streamType", this.streamType);
            jso.put("subtitlesPreferences", this.subtitlesPreferences != null ? this.subtitlesPreferences.ToJson() : null);
            jso.put("isSidePanOpen", this.isSidePanOpen);
            jso.put("isAndroid", true);
            jso.put("endOfRightsText", this.endOfRightsText);

        } catch (JSONException e) {
            // A JSONException is only logged, and the object built so far is still returned.
            Log.e("myLog", "Error converting to JSON : " + e.getLocalizedMessage());
        }

        return jso;
    }

}
