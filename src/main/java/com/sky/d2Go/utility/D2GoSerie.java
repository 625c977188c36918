/*
 * Holds a series as a list of seasons, each with its own episodes, built from a download object
 * that seeds the first season and its first episode. Episode counts and disk size are summed
 * season by season. GetLastWatchedSeason scans episodes for playback progress. DeleteFiles deletes
 * each episode's files and removes the series cover only if all of them succeed.
 */
package com.sky.d2Go.utility;

import android.content.Context;
import android.util.Log;

import com.quanora.services.http.SkyDownloadObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class D2GoSerie extends D2GoMetadata {

    public ArrayList<D2GoSeason> seasons;

    /**
     * init must run before AddSeason; the first season is built from the same object, so it
     * already holds that object's episode.
     */
    public D2GoSerie(SkyDownloadObject obj) {
        super(obj);
        title = obj.titleSerie;
        id = obj.idSerie;
        init();
        AddSeason(new D2GoSeason(obj));
    }

    private void init() {
        seasons = new ArrayList<D2GoSeason>();
    }

    public void AddSeason(D2GoSeason season) {
        seasons.add(season);
    }

    /**
     * Returns the last season in current list order that has an episode with progress above zero,
     * or null; that order changes when GetSeasonsOrdered sorts the list in place.
     */
    public D2GoSeason GetLastWatchedSeason() {
        D2GoSeason result = null;
        for (D2GoSeason season: seasons) {
            for (D2GoEpisode episode: season.episodes) {
                if (episode.movieProgress > 0) {
                    result = season;
                }
            }
        }
        return result;
    }

    public ArrayList<D2GoSeason> GetSeasonsOrdered() {
        // Returns null rather than an empty list when no seasons are held.
        if (seasons == null || seasons.isEmpty()) {
            return null;
        }
        // sorts the season list in place
        Collections.sort(seasons, new Comparator<D2GoMetadata>() {
            @Override
            public int compare(D2GoMetadata o1, D2GoMetadata o2) {
                // Sorts ascending by seasonNb: seasons 2 and 1 compare to 1, so season 1 goes
                // first.
                return ((D2GoSeason)o1).seasonNb - ((D2GoSeason)o2).seasonNb;
            }
        });
        return seasons;
    }

    public int GetNbEpisodesDownloaded(){
        int result = 0;

        for (D2GoSeason season : seasons){
            result += season.GetNbEpisodesDownloaded();
        }

        return result;
    }

    public long GetDownloadedSpaceSize(Context ctx)
    {
        long result = 0;
        for (D2GoSeason season : seasons){
            result += season.GetDownloadedSpaceSize(ctx);
        }

        return result;
    }

    public boolean DownloadFiles(Context ctx) {
        downloadCover(ctx);
        Log.i("myLog", "SHOULD DOWNLOAD FILES SERIE");
        return true;
    }

    public boolean DeleteFiles(Context ctx) {
        boolean success = true;
        Log.i("myLog", "SHOULD REMOVE FILES SERIE");

        if (seasons != null) {
            for(D2GoSeason season : seasons){

                // Seasons with a null episode list are skipped instead of throwing.
                if (season.episodes == null){
                    continue;
                }

                for(D2GoEpisode episode : season.episodes){
                    // A failed episode is only recorded, so the remaining episodes are still
                    // deleted.
                    if (episode.DeleteFiles(ctx) == false){
                        success = false;
                    }
                }

            }
        }

        // The cover is deleted only when every episode deletion succeeded.
        if (success == false) {
            return success;
        }

        // An exception while deleting the cover is swallowed and leaves the result true.
        try {
            deleteCover(ctx);
        }
        catch (Exception e) {

        }

        return success;
    }
}
