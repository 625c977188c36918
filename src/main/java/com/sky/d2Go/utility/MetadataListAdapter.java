/*
 * Binds the items in D2GoManager's list into rows, inflating one layout for series and another for
 * movies. A series row shows its downloaded episode count and, when above zero, its downloaded
 * size. A movie row shows duration and size, age rating, licence expiry, watch progress and
 * download progress. Its download controls and details container share a slot, with one hidden
 * whenever the other shows. Removal goes through the manager, and notifyDataSetChanged adds a log
 * line before the normal refresh.
 */
package com.sky.d2Go.utility;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanora.Utils.Utils;
import com.sky.player.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * getCount and getView read the manager's current list on every call, so rows follow that list
 * directly.
 */
public class MetadataListAdapter extends ArrayAdapter<D2GoMetadata>
{
    /**
     * Held for manager lookups, strings and size formatting on every bind.
     */
    private Context context;

    public MetadataListAdapter(Context context)
    {
        super(context, R.layout.item_movie, D2GoManager.getInstance(context).GetListItems());
        this.context = context;
    }

    @Override
    public int getCount()
    {
        // getView also indexes a fresh lookup, so a position counted here stays valid only while
        // the manager's list keeps its size.
        return D2GoManager.getInstance(context).GetListItems().size();
    }

    @Override
    public View getView(int index, View cachedView, ViewGroup parent)
    {
        D2GoMetadata item = D2GoManager.getInstance(context).GetListItems().get(index);
        // The context must be an Activity, or this cast fails.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        // A new row is inflated on every call, with the layout chosen by item type; cachedView is
        // not reused.
        View rowView = inflater.inflate(item.IsSerie() ? R.layout.item_serie : R.layout.item_movie, parent, false);
        TextView title = rowView.findViewById(R.id.metadataTitle);
        title.setText(item.title);

        //load cover of item
        if (item.GetCoverPath() != null) {

            ImageView cover = rowView.findViewById(R.id.cover);

            // Only a non-null path loads an image; otherwise the cover view keeps what the layout
            // gives it.
            ImageLoader.loadCover(context, item.GetCoverPath(), cover);
        }

        if (item.IsSerie()) {

            // Relies on IsSerie being true only for D2GoSerie instances; otherwise the cast
            // throws.
            D2GoSerie serie = (D2GoSerie) item;
            TextView nbEpisodes = (rowView).findViewById(R.id.nbEpisodes);

            int nb = serie.GetNbEpisodesDownloaded();
            long size = serie.GetDownloadedSpaceSize(context);
            // Example: 4 episodes and a size above zero give "4 " + episodes text + "(" + size
            // label + ": " + formatted size + ")".
            String val = nb + " " + context.getString( R.string.EPISODES);
            // The size part is appended only when the total is above zero.
            if (size > 0) {
                val += "(" + context.getString(R.string.SIZE) + ": " + Utils.FormatSize(size) + ")";
            }

            nbEpisodes.setText(val);
        }
        else if (item.IsMovie()) {

            // Reached when IsSerie is false and IsMovie is true; an item that is neither shows
            // only its title and cover.
            TextView details = rowView.findViewById(R.id.metadataDetails);
            TextView expiredDate = rowView.findViewById(R.id.expiredDate);
            TextView age = rowView.findViewById(R.id.age);
            // The movie case relies on IsMovie items being D2GoAssetViewable; otherwise this cast
            // throws.
            D2GoAssetViewable asset = (D2GoAssetViewable) item;
            // Example: a duration of 95 gives "95mn "; a zero duration starts the text empty.
            String text = (asset.duration > 0) ? asset.duration + "mn " : "";
            if (asset.size > 0) {
                text += "(" + context.getString(R.string.SIZE) + ": " + Utils.FormatSize(asset.size) + ")";
            }

            // The watch progress bar is set only once playback has started; Math.round gives the
            // int that setProgress needs.
            if(asset.movieProgress > 0) {
                ProgressBar progressBar = rowView.findViewById(R.id.progressBar);
                progressBar.setProgress(Math.round(asset.movieProgress));

            }

            details.setText(text);

            if (asset.age > 0) {
                // Concatenating with "" passes text, because a bare int given to setText is read
                // as a string resource id.
                age.setText("" + asset.age);
            }
            else{
                // GONE also removes the space the age view takes in the row.
                age.setVisibility(View.GONE);
            }

            if(asset.licenseExpirationDate != null){
                // Day and month are not zero-padded; day 5 of month 3 shows as "5.3." followed by
                // the four-digit year.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d.M.yyyy");
                // With no expiry date, the view keeps the text from the layout.
                expiredDate.setText(context.getString(R.string.EXPIRE_ON) + " " + simpleDateFormat.format(asset.licenseExpirationDate));
            }

            RelativeLayout containerMetadataDetails = rowView.findViewById(R.id.containerMetadataDetails);

            ContainerProgressBarDownload progressDownload = rowView.findViewById(R.id.containerProgressBarDownload);
            progressDownload.SetAsset(asset);
            progressDownload.SetProgressBarDownloadBtnStatus(asset);
            ProgressBar progressBar = rowView.findViewById(R.id.progressBarDownload);
            // Example: progress 42.6 fills the download bar to 43.
            progressBar.setProgress(Math.round(asset.progress));
            TextView progressTxt = rowView.findViewById(R.id.downloadProgressTxt);
            progressTxt.setText(asset.GetDownloadProgressAsInt() + "%");


            // Only exactly 100 counts as finished: the download controls hide and the metadata
            // shows. Any other value shows the download controls instead.
            if (asset.progress == 100){
                progressDownload.setVisibility(View.GONE);
                containerMetadataDetails.setVisibility(View.VISIBLE);
            }
            else{
                progressDownload.setVisibility(View.VISIBLE);
                containerMetadataDetails.setVisibility(View.GONE);
            }
        }

        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Adds a log entry under the myLog tag on each refresh, then refreshes as usual.
        Log.i("myLog", "MetadataListAdapter notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    /**
     * Removes through the manager only; this does not call notifyDataSetChanged, so the caller has
     * to refresh the view.
     */
    public void removeItems(List<D2GoMetadata> items, Context ctx) {
        // Each lookup uses the given context instead of the adapter's own.
        for (D2GoMetadata item : items) {
            D2GoManager.getInstance(ctx).RemoveMetadata(item);
        }
    }
}
