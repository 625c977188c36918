/*
 * Keeps a stream's tagged segments as a list and finds a tag by playback time or by kind. It also
 * turns the whole list into a JSON array.
 */
package com.quanora.Utils;

import com.quanora.services.http.StreamTag;

import java.util.ArrayList;

import org.json.JSONArray;

public class StreamTags extends ArrayList<StreamTag> {
    public StreamTags(){super();}

    /**
     * Both bounds are exclusive: for a tag from 10 to 30, time 10 or 30 finds nothing and 11 finds
     * the tag. When tags overlap, the first in list order wins; with no match the result is null.
     */
    public StreamTag getStreamTagAtTime(long secondsTime)
    {
        for (StreamTag st : this)
        {
            if(secondsTime > st.GetStart() && secondsTime < st.GetEnd())
                return st;
        }
        return null;
    }

    /**
     * Returns the first tag of the given kind in list order, or null if none.
     */
    public StreamTag getStreamTag(StreamTagType type)
    {
        for (StreamTag st : this)
        {
            if(st.GetType() == type)
                return st;
        }
        return null;
    }

    /**
     * The array keeps the list order, and an empty list gives an empty array.
     */
    public JSONArray ToJson()
    {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i< this.size() ; i +=1)
        {
            jsonArray.put(get(i).ToJson());
        }
        return jsonArray;
    }
}
