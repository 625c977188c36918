/*
 * Carries analytics settings for a playback session, read from a JSON object. The JSON constructor
 * turns every missing or null string field into an empty string, so those fields are never null
 * after it. IsLive and IsLiveNoSeek must be present and readable as booleans, or JSONException is
 * thrown.
 */
package com.quanora.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouboraParams implements Serializable {
    public String AccountCode;
    public String UserName;
    public String Title;
    public String Drm;
    public boolean IsLive;
    public boolean IsLiveNoSeek;
    public String Cdn;
    public String AppName;
    public String Language;
    /**
     * Set at declaration, so the list exists and is empty even after the no-argument constructor.
     */
    public ArrayList<String> CustomDimensions = new ArrayList<>();
    public String ContentId;
    public String ContentTvShow;
    public String ContentSeason;
    public String ContentEpisodeTitle;
    public String Channel;
    public String Type;
    public String PlaybackType;
    public String Genre;
    public String UserType;


    public YouboraParams(JSONObject json) throws JSONException
    {
        this();
        // isNull is true for both a missing key and an explicit JSON null, so either gives an
        // empty string instead of a getString exception.
        AccountCode = json.isNull("AccountCode") ? "" : json.getString("AccountCode");
        UserName = json.isNull("UserName") ? "" : json.getString("UserName");
        Title = json.isNull("Title") ? "" : json.getString("Title");
        Drm = json.isNull("Drm") ? "" : json.getString("Drm");
        // getBoolean throws JSONException when the key is missing or its value cannot be read as a
        // boolean.
        IsLive = json.getBoolean("IsLive");
        IsLiveNoSeek = json.getBoolean("IsLiveNoSeek");
        Cdn = json.isNull("Cdn") ? "" : json.getString("Cdn");
        AppName = json.isNull("AppName") ? "" : json.getString("AppName");
        Language =  json.isNull("Language") ? "" : json.getString("Language");

        // Only the first array element is kept, and an empty array makes getString(0) throw
        // JSONException. A missing or null array gives the single value "SKY".
        if(!json.isNull("CustomDimensions")){
            JSONArray array = json.getJSONArray("CustomDimensions");
            CustomDimensions.add(array.getString(0));
        }
        else
        {
            CustomDimensions.add("SKY");
        }

        ContentId =json.isNull("ContentId") ? "" : json.getString("ContentId");
        ContentTvShow =json.isNull("ContentTvShow") ? "" : json.getString("ContentTvShow");
        ContentSeason =json.isNull("ContentSeason") ? "" : json.getString("ContentSeason");
        ContentEpisodeTitle =json.isNull("ContentEpisodeTitle") ? "" : json.getString("ContentEpisodeTitle");
        Channel = json.isNull("Channel") ? "" : json.getString("Channel");
        Type = json.isNull("Type") ? "" : json.getString("Type");
        PlaybackType = json.isNull("PlaybackType") ? "" : json.getString("PlaybackType");
        Genre = json.isNull("Genre") ? "" : json.getString("Genre");
        // A missing key and an explicit null both give an empty string.
        UserType = json.has("UserType") ? (!json.isNull("UserType") ? json.getString("UserType") : "") : "";
    }
    /**
     * Leaves every string null and both booleans false, unlike the JSON constructor.
     */
    public YouboraParams()
    {

    }
}
