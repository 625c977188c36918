/*
 * Feeds an expandable list. Each D2GoSeason is a group labelled with its season number, and its
 * GetEpisodesOrdered list supplies the child rows, which reuse the movie row layout. getChild,
 * getChildId and getChildrenCount all read that ordered list, so positions and ids stay in step.
 * An episode row shows title, cover, duration and size, age, licence expiry, and watch and
 * download progress. When DisplayLinkSeason is set, the row under a season's last episode also
 * shows a link that hands a deeplink back to the calling activity. The list changes only through
 * SetSeasons, which redraws; removeItems deletes through the manager without touching it.
 */
package com.sky.d2Go.utility;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanora.Utils.Environment;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.sky.d2Go.MainActivity;
import com.sky.player.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Expandable list with seasons as groups and their ordered episodes as children. Without a seasons
 * list it reports no groups or children and ids of 0.
 */
public class SeasonListAdapter extends BaseExpandableListAdapter {
    /**
     * Used for inflating and string lookups, and must be a MainActivity for the season link to
     * return its result.
     */
    private Context context;
    /**
     * The caller's list itself, not a copy. While it is null, the count methods report no rows.
     */
    private List<D2GoSeason> seasons ;
    /**
     * Read at bind time, so changing it shows or hides existing links only after
     * notifyDataSetChanged.
     */
    public boolean DisplayLinkSeason= false;
    /**
     * A null language makes the season link do nothing, since the comparison throws inside the try
     * and the URL stays empty.
     */
    private String portalLanguage;
    public SeasonListAdapter(List<D2GoSeason> seasons, Context context, String pLanguage) {
        this.context = context;
        this.seasons = seasons;
        portalLanguage= pLanguage;
    }
    /**
     * Series id of the first season, or 0 when there are no seasons.
     */
    public int GetSerieId()
    {
        // Example: seasons whose first entry has serieId 12 give 12; an empty or null list gives
        // 0.
        if (seasons!=null && !seasons.isEmpty())
        {
            return seasons.get(0).serieId;
        }
        return 0;
    }
    /**
     * Replaces the list reference and redraws the rows.
     */
    public void SetSeasons(List<D2GoSeason> pseasons)
    {
        seasons = pseasons;
        notifyDataSetChanged();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (seasons==null)
            return 0;
        // Reads the same ordered episode list as getChild, so an id always belongs to the episode
        // shown at that position.
        return seasons.get(groupPosition).GetEpisodesOrdered().get(childPosition).id;
    }
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Rows are recycled through convertView, so views shown here may still hold values from
        // another episode.
        Log.i("myLog", "getChildView groupPosition=" + groupPosition + " childPosition=" + childPosition + " isLastChild=" + isLastChild);
        // The cast holds only while GetEpisodesOrdered yields D2GoEpisode items.
        D2GoEpisode episode = (D2GoEpisode) getChild(groupPosition, childPosition);


        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout parameters from the XML root are not applied.
            convertView = infalInflater.inflate(R.layout.item_movie, null);
        }

        TextView tv = convertView.findViewById(R.id.metadataTitle);
        // The null checks on each view lookup let a missing id skip its part instead of failing.
        if (tv != null)
            tv.setText(episode.title);
        TextView episodeDetails = convertView.findViewById(R.id.metadataDetails);
        TextView expiredDateTxt = convertView.findViewById(R.id.expiredDate);
        TextView age = convertView.findViewById(R.id.age);

        if (episode.GetCoverPath() != null){
            ImageView cover = convertView.findViewById(R.id.cover);
            ImageLoader.loadCover(context, episode.GetCoverPath(), cover);
        }

        //ajout durée episode
        String strTitleWithDetails="";
        // Example: duration 45 with a positive size gives "45mn (" + size label + ": " + formatted
        // size + ")"; each part is left out when its value is not positive.
        if (episode.duration>0)
        {
            strTitleWithDetails = episode.duration+"mn ";
        }
        if (episode.size>0)
        {
            strTitleWithDetails = strTitleWithDetails +"(" + context.getString(R.string.SIZE) + ": " +Utils.FormatSize(episode.size)+")";
        }


        // An episode with neither value gets an empty string, which clears recycled text.
        if (episodeDetails != null)
            episodeDetails.setText(strTitleWithDetails);

        if (age != null)
        {
            // Example: age 16 shows "16"; zero or less hides the view.
            if (episode.age>0)
                age.setText(episode.age+"");
            else
                age.setVisibility(View.GONE);
        }

        if (expiredDateTxt != null && episode.licenseExpirationDate!=null ) {
            // Day and month have no leading zeros, separated by dots.
            SimpleDateFormat formatter = new SimpleDateFormat("d.M.yyyy");
            expiredDateTxt.setText(context.getString(R.string.EXPIRE_ON) + " " + (formatter.format(episode.licenseExpirationDate)));
        } else if (expiredDateTxt != null) {
            // Cleared explicitly so a recycled row does not keep another episode's expiry.
            expiredDateTxt.setText("");
        }

        // A recycled row shows no progress of the episode before.
        ProgressBar progBar = convertView.findViewById(R.id.progressBar);
        if(progBar != null)
            progBar.setProgress(episode.movieProgress > 0 ? Math.round(episode.movieProgress) : 0);


        RelativeLayout containerMetadataDetails = convertView.findViewById(R.id.containerMetadataDetails);
        //content download item
        ContainerProgressBarDownload containerDownload = convertView.findViewById(R.id.containerProgressBarDownload);
        if(containerDownload != null)
        {
            containerDownload.SetAsset(episode);
            // Both calls receive this bind's episode, including on recycled rows.
            containerDownload.SetProgressBarDownloadBtnStatus(episode);

        }
        ProgressBar progressBarDownload = convertView.findViewById(R.id.progressBarDownload);
        if (progressBarDownload != null)
            progressBarDownload.setProgress(Math.round(episode.progress));
        TextView totalProgressTxt = convertView.findViewById(R.id.downloadProgressTxt);
        if (totalProgressTxt != null)
            totalProgressTxt.setText(episode.GetDownloadProgressAsInt() + "%");//downloadProgressTxt
        if (containerDownload != null && containerMetadataDetails!=null)
        {

            // A download at exactly 100 swaps the download controls for the metadata details; any
            // other value shows the controls.
            if (episode.progress == 100) {
                //on affiche donc pas le container de téléchagement

                containerDownload.setVisibility(View.GONE);
                //on affiche les détails
                containerMetadataDetails.setVisibility(View.VISIBLE);
            } else {
                containerDownload.setVisibility(View.VISIBLE);
                containerMetadataDetails.setVisibility(View.GONE);
            }
        }


        // Each bind sets a new listener that captures this bind's positions, so a recycled row
        // acts on its current position.
        TextView goToSeasonBtn = convertView.findViewById(R.id.goToSeasonBtn);
        if (goToSeasonBtn != null)
        {
            goToSeasonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Environment env = Environment.SKY_SHOW;

                    String url = "";
                    try {
                        // The episode is looked up again at click time by position, so it reflects
                        // the current seasons list rather than the one present when the row was
                        // bound.
                        D2GoEpisode episode = (D2GoEpisode) getChild(groupPosition, childPosition);
                        env = episode.environment;
                        String netType = "tv-series";
                        // equalsIgnoreCase means "DE" also selects the "serien" path.
                        if (portalLanguage.equalsIgnoreCase("de"))
                        {
                            netType = "serien";
                        }
                        // The base URL is a format string that receives the portal language; "de"
                        // uses the "serien" path and every other language uses "tv-series".
                        url = String.format(UrlHelper.getSkyWebAppBaseUrl(context, env), portalLanguage) + "/" + netType + "/" + episode.serieId + "?seasonNumber=" + episode.seasonNb;
                    }
                    catch (Exception e) {}

                    // The URL stays empty when building it threw, and the click then does nothing.
                    if (!url.isEmpty()) {
                        // encode declares UnsupportedEncodingException, but utf-8 is a charset
                        // every Java platform supports. Example: "/" and "?" become %2F and %3F,
                        // so the whole web address stays one segment.
                        try {

                            // The web URL is UTF-8 percent-encoded so it can sit as a single
                            // segment after the deeplink prefix; the caller receives it in the
                            // "deeplink" extra and this activity closes.
                            String result = "quanora-sky://link/url/" + URLEncoder.encode(url, "utf-8");
                            Intent returnIntent = new Intent("android.intent.action.VIEW");
                            returnIntent.putExtra("deeplink", result);
                            ((MainActivity) context).setResult(MainActivity.RESULT_OK, returnIntent);
                            ((MainActivity) context).finish();
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
            });
            // The season link appears only under the last episode of each season, and only when the
            // screen was built with a connection.
            goToSeasonBtn.setVisibility(isLastChild && DisplayLinkSeason ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the same ordered list that getChild indexes.
        return seasons!=null? seasons.get(groupPosition).GetEpisodesOrdered().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return seasons!=null? seasons.get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return seasons!=null?seasons.size():0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return seasons!=null?seasons.get(groupPosition).id : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        D2GoSeason season = (D2GoSeason) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only for a new view; the label below is rewritten on every bind.
            convertView = infalInflater.inflate(R.layout.item_season, null);
        }

        TextView item = convertView.findViewById(R.id.list_parent);
        // Example: season number 2 shows the season string followed by " 2".
        item.setText(context.getString(R.string.season) + " " + season.seasonNb);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the season and episode id fields, so these must be unique and unchanged
        // across refreshes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every episode row is selectable, so the list can report child clicks.
        return true;
    }

    /**
     * Deletes each episode through the manager without changing this adapter's seasons; the caller
     * has to pass new seasons to SetSeasons.
     */
    public void removeItems(List<D2GoEpisode> items, Context ctx)
    {
        // Each episode goes to the manager as a D2GoMetadata, with one manager lookup per item.
        for (D2GoMetadata item : items) {
            D2GoManager.getInstance(ctx).RemoveMetadata(item);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Logs under the myLog tag; SetSeasons reaches this on every list swap.
        Log.i("myLog", "SeasonListAdapter notifyDataSetChanged");
        super.notifyDataSetChanged();
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (seasons==null)
            return null;
        // Positions outside the current season or episode list throw here.
        return seasons.get(groupPosition).GetEpisodesOrdered().get(childPosition);
    }


}
