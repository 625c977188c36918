/*
 * Models one stream tag, a typed span from Start to End, built from a StreamTags JSON entry and
 * able to write itself back out. Its JSON constructor maps Code to a StreamTagType by name and
 * reads Start and End as longs, while the setters take ints widened to long.
 */
package com.quanora.services.http;

import android.util.Log;

import com.quanora.Utils.StreamTagType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamTag implements Serializable {

    private StreamTagType type;
    private long start;
    private long end;

    public StreamTagType GetType() {
        return type;
    }

    public void SetType(StreamTagType type) {
        this.type = type;
    }

    public long GetStart() {
        return  start;
    }

    public void SetStart(int start) {
        this.start = start;
    }

    public long GetEnd() {
        return end;
    }

    public void SetEnd(int end) {
        this.end = end;
    }

    public StreamTag(){
        this.type = null;
        this.start = 0;
        this.end = 0;
    }

    public StreamTag(JSONObject json) throws JSONException{
        this.type = StreamTagType.valueOf(json.getString("Code"));
        this.start = json.getLong("Start");
        this.end = json.getLong("End");
    }

    /**
     * Writes the type under both Code and Type; a JSONException is only logged, so the caller may
     * get a partly filled object.
     */
    public JSONObject ToJson(){
        JSONObject json= new JSONObject();

        try{
            json.put("Code", this.type);
            json.put("Type", this.type);
            json.put("Start", this.start);
            json.put("End", this.end);

        }
        catch(JSONException e){
            Log.e("myLog","Error converting to JSON : " + e.getLocalizedMessage());
        }

        return json;
    }

}
