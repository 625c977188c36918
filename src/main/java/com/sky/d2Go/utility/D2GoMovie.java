/*
 * Represents one downloaded movie, copying its title into the source item, and downloads or
 * deletes the cover image together with the movie file.
 */
package com.sky.d2Go.utility;

import android.content.Context;

import com.quanora.services.http.SkyDownloadObject;

public class D2GoMovie extends D2GoAssetViewable {
    public D2GoMovie(SkyDownloadObject obj) {
        super(obj);
        sourceItem.setTitle(title);
    }

    public boolean DownloadFiles(Context ctx) {
        downloadCover(ctx);
        downloadMovie(ctx);

        return true;
    }

    /**
     * If deleting the movie throws, this returns false before the cover is touched, so the cover
     * is removed only once the movie file is gone.
     */
    public boolean DeleteFiles(Context ctx) {

        try {
            deleteDownloadedMovie(ctx);
        }
        catch (Exception e){
            return false;
        }

        deleteCover(ctx);

        return true;
    }
}
