/*
 * Groups the episodes of one season of a series, keyed by season id and number and seeded with the
 * episode from the download object it is built from. Episode count and total size come from the
 * episode list, which GetEpisodesOrdered sorts in place.
 */
package com.sky.d2Go.utility;

import android.content.Context;
import android.util.Log;

import com.quanora.services.http.SkyDownloadObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class D2GoSeason extends D2GoMetadata
{
    public int seasonNb;
    public int serieId;
    public ArrayList<D2GoEpisode> episodes;

    /**
     * init must run before AddEpisode or the list would still be null; the title is cleared after
     * the base constructor has set it.
     */
    public D2GoSeason(SkyDownloadObject obj){
        super(obj);
        init();
        AddEpisode(new D2GoEpisode(obj));
        id = obj.idSeason;
        seasonNb = obj.seasonNb;
        serieId = obj.idSerie;
        title = "";
    }

    private void init(){
        episodes = new ArrayList<D2GoEpisode>();
    }

    public ArrayList<D2GoEpisode> GetEpisodesOrdered()
    {
        // Returns null rather than an empty list when no episodes are held.
        if (episodes == null || episodes.isEmpty()){
            return null;
        }

        // sorts the episode list in place
        Collections.sort(episodes, new Comparator<D2GoMetadata>() {
            @Override
            public int compare(D2GoMetadata o1, D2GoMetadata o2) {
               // Sorts ascending by episodeNb: episodes 3 and 1 compare to 2, so episode 1 goes
               // first.
               return ((D2GoEpisode)o1).episodeNb - ((D2GoEpisode)o2).episodeNb;
            }
        });
        return episodes;
    }

    public void AddEpisode(D2GoEpisode episode)
    {
        episodes.add(episode);
    }

    public int GetNbEpisodesDownloaded(){
        return episodes.size();
    }

    public long GetDownloadedSpaceSize(Context ctx)
    {
        // Sums the stored sizes of the episodes; ctx is not used here.
        long result = 0;
        for (D2GoEpisode episode : episodes){
            result += episode.size;
        }

        return result;
    }

    public boolean DeleteFiles() {
        Log.i("myLog", "SHOULE REMOVE FILES SEASON");
        return true;
    }
}
