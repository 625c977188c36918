/*
 * Holds subtitle color and size strings for BMPlayerTemplate and serializes them under the keys
 * SubtitlesColor and SubtitlesSize; a JSONException is logged and the partial object is returned.
 */
package com.sky.player.utility;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class SubtitlesPreferences {
    public String subtitlesColor;
    public String subtitlesSize;

    public JSONObject ToJson(){
        JSONObject jso = new JSONObject();

        try {
            jso.put("SubtitlesColor", this.subtitlesColor);
            jso.put("SubtitlesSize", this.subtitlesSize);

        } catch (JSONException e) {
            Log.e("myLog", "Error converting to JSON : " + e.getLocalizedMessage());
        }

        return jso;
    }
}
