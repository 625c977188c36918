/*
 * Episode variant of D2GoAssetViewable that stores series and season numbering. It titles its
 * SourceItem as the series title, a dash and the episode title, for example "Show - Pilot".
 */
package com.sky.d2Go.utility;

import android.content.Context;

import com.quanora.services.http.SkyDownloadObject;

public class D2GoEpisode extends D2GoAssetViewable {
    public int serieId;
    public int seasonNb;
    public int seasonId;
    public int episodeNb;
    public int idNextEpisode;
    public String serieTitle;

    public D2GoEpisode(SkyDownloadObject skyDownloadObject) {
        super(skyDownloadObject);
        this.serieId = skyDownloadObject.idSerie;
        this.seasonNb = skyDownloadObject.seasonNb;
        this.seasonId = skyDownloadObject.idSeason;
        this.episodeNb = skyDownloadObject.episodeNb;
        this.idNextEpisode = skyDownloadObject.nextEpisodeId;
        this.serieTitle = skyDownloadObject.titleSerie;
        // Needs a non-null first stream URL, since sourceItem is null otherwise.
        this.sourceItem.setTitle(this.serieTitle + " - " + this.title);
    }

    public boolean DownloadFiles(Context context) {
        downloadCover(context);
        return downloadMovie(context);
    }

    public boolean DeleteFiles(Context context) {
        try {
            // If deleting the movie throws, false is returned and the cover is kept.
            deleteDownloadedMovie(context);
        } catch (Exception ex) {
            return false;
        }
        deleteCover(context);
        return true;
    }
}
