/*
 * Lists downloaded titles for offline viewing: movies and series in one list, and after a series
 * is tapped, its seasons and episodes in an expandable list that takes its place.
 * metadataSelectedPosition records which series is shown, with -1 meaning the top list. Tapping a
 * ready item starts the player for a result, and onActivityResult writes the returned watched
 * percentage, position and languages back to the stored metadata. Actions that lead to the web app
 * (retrying a failed download, opening a season, the download button and the logo) put an encoded
 * deeplink in this activity's result Intent and finish, leaving the caller to open it. onStop
 * releases every item's offline content manager and nulls both adapters, and onResume rebuilds
 * them.
 */
package com.sky.d2Go;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.offline.OfflineSourceItem;
import com.quanora.Utils.Environment;
import com.quanora.Utils.UrlHelper;
import com.quanora.Utils.Utils;
import com.quanora.services.http.SkyStreamObject;
import com.sky.d2Go.utility.D2GoAssetViewable;
import com.sky.d2Go.utility.D2GoEpisode;
import com.sky.d2Go.utility.D2GoListMetadatasListener;
import com.sky.d2Go.utility.D2GoManager;
import com.sky.d2Go.utility.D2GoMetadata;
import com.sky.d2Go.utility.D2GoSeason;
import com.sky.d2Go.utility.D2GoSerie;
import com.sky.d2Go.utility.D2GoStatus;
import com.sky.d2Go.utility.MetadataListAdapter;
import com.sky.d2Go.utility.SeasonListAdapter;
import com.sky.player.MobilePlayerActivity;
import com.sky.player.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a metadata-list listener of the manager; onDestroy removes it so the manager stops
 * calling onListChanged on a destroyed activity.
 */
public class MainActivity
        extends AppCompatActivity
        implements D2GoListMetadatasListener {

    private TextView availableSpaceTextView;
    /**
     * Bound to the main thread's looper at construction; drives the repeating free-space refresh
     * and is emptied in onDestroy.
     */
    private final Handler availableSpaceHandler = new Handler();
    /**
     * listView1 is the top-level list of downloaded movies and series; listView2 shows the seasons
     * and episodes of the series at metadataSelectedPosition. Only one of them is visible at a
     * time.
     */
    private ListView listView1;
    private ExpandableListView listView2;
    /**
     * Both adapters are nulled in onStop and rebuilt in onResume, which is why onListChanged and
     * onResume test them for null.
     */
    private MetadataListAdapter listViewAdapter1;
    private SeasonListAdapter listViewAdapter2;

    /**
     * Items gathered while each list's action mode runs; entries are toggled on each check change
     * and the lists are cleared when the mode ends.
     */
    private List<D2GoMetadata> userSelectionListView1;
    private List<D2GoEpisode> userSelectionListView2;

    private TextView listTitle;
    private TextView emptyListText;
    private Button goToDownloadBtn;
    private ImageButton logoBtn;

    /**
     * Set for 2 seconds after the first back press at the top level; a second press inside that
     * window closes the app.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Index into the manager's item list of the series shown in listView2, or -1 when the top list
     * is shown. toggleListViews, onResume and the episode-selection count all read it.
     */
    private int metadataSelectedPosition = -1;
    private String portalLanguage;
    /**
     * Non-null only while listView2's action mode is active; the group and child click listeners
     * use it to turn taps into selection changes.
     */
    private ActionMode mActionMode;

    /**
     * Packed-position type of the row last checked in listView2. onChildClick toggles checks only
     * when it is CHILD.
     */
    int expandableListSelectionType = ExpandableListView.PACKED_POSITION_TYPE_NULL;

    /**
     * Matches the player's result in onActivityResult; it stays below 65536 because
     * FragmentActivity only accepts request codes that fit in 16 bits.
     */
    private final int REQUEST_PLAYER_CODE = 65534;

    private ImageButton infoBtn;
    /**
     * Stored preference value. "checked" means the user opted out of seeing the info dialog when
     * the screen opens.
     */
    private String skipInfoMessage;
    private AlertDialog infoAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_d2go_main);

        final Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        //Light status bar with transparent background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Reset explicitly so a newly created activity always starts on the top list.
        metadataSelectedPosition = -1;

        Intent intent = getIntent();
        // Used as the format argument of every web-app URL and passed to the player and the season
        // adapter. It must be non-null, because later code calls equalsIgnoreCase on it.
        portalLanguage = intent.getStringExtra("Language");

        userSelectionListView1 = new ArrayList<>();
        userSelectionListView2 = new ArrayList<>();

        listTitle = findViewById(R.id.listTitle);

        availableSpaceTextView = findViewById(R.id.availableSpaceTextView);
        // Filled once now because the first timed refresh only runs after 10 seconds.
        setAvailableSpaceTextViewText();


        // Refreshes the free-space text every 10 seconds. The runnable reposts itself until
        // onDestroy removes it.
        availableSpaceHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAvailableSpaceTextViewText();
                availableSpaceHandler.postDelayed(this, 10000);
            }
        }, 10000);

        listView1 = findViewById(R.id.listview1);
        listView2 = findViewById(R.id.listview2);

        listViewAdapter1 = new MetadataListAdapter(this);
        listView1.setAdapter(listViewAdapter1);

        listViewAdapter2 = new SeasonListAdapter(null, this, portalLanguage);
        // The season-link flag is set only when a connection exists at creation time. The adapter
        // rebuilt in onResume is created without setting it.
        if (Utils.hasInternetConnexion() || Utils.hasWifiInternetConnexion())
            listViewAdapter2.DisplayLinkSeason = true;
        listView2.setAdapter(listViewAdapter2);


        // Multiple-modal mode makes a long press start the contextual action mode whose listener
        // gathers items for deletion.
        listView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView1.setMultiChoiceModeListener(modeListenerListView1);

        listView2.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView2.setMultiChoiceModeListener(modeListenerListView2);


        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked position indexes the manager's list directly, so the adapter must
                // show items in the same order as GetListItems.
                D2GoMetadata metadata = D2GoManager.getInstance(MainActivity.this).GetListItems().get(position);

                // Series open their season list in place; anything else is treated as a playable
                // asset.
                if (metadata.IsSerie()) {

                    metadataSelectedPosition = position;
                    toggleListViews();

                } else {

                    play(metadata);

                }

            }
        });

        listView2.setOnGroupClickListener(onGroupClickListener);
        listView2.setOnChildClickListener(onChildClickListener);


        emptyListText = findViewById(R.id.emptyListText);
        goToDownloadBtn = findViewById(R.id.goToDownloadBtn);
        goToDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDonwloadPage();
            }
        });

        logoBtn = findViewById(R.id.logoBtn);
        logoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDonwloadPage();
            }
        });

        // Switches straight to the empty state if nothing is downloaded.
        manageNoItems();


        // Only a notice; downloaded items still play without a connection.
        if (!Utils.hasInternetConnexion()) {
            Toast.makeText(this, getResources().getString(R.string.offline_message), Toast.LENGTH_SHORT).show();
        }

        // Built once here and reused by the info button; it may show immediately.
        buildInfoAlert();

        infoBtn = findViewById(R.id.infoBtn);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoAlert();

            }
        });

        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * Builds the download-info dialog with a "don't show again" checkbox. The checkbox state is
     * written only when the close button is pressed, so dismissing the dialog another way leaves
     * the stored preference unchanged.
     */
    private void buildInfoAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View viewCheckbox = LayoutInflater.from(this).inflate(R.layout.checkbox, null, false);
        final SharedPreferences settings = getSharedPreferences("download_info", MODE_PRIVATE);
        builder.setTitle(getString(R.string.DOWNLOAD_INFO_TITLE));
        builder.setMessage(getString(R.string.DOWNLOAD_INFO_MSG));
        final CheckBox dontShowAgain = viewCheckbox.findViewById(R.id.skip);
        builder.setPositiveButton(R.string.DOWNLOAD_INFO_CLOSE, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String checkBoxResult = "NOT checked";

                if (dontShowAgain.isChecked())
                    checkBoxResult = "checked";

                SharedPreferences.Editor editor = settings.edit();

                editor.putString("skipMessageDownloadInfo", checkBoxResult);
                // commit writes synchronously, so the choice is stored before the dialog closes.
                editor.commit();

                dialog.cancel();
            }
        });

        skipInfoMessage = settings.getString("skipMessageDownloadInfo", "NOT checked");

        builder.setView(viewCheckbox);

        infoAlert = builder.create();

        // The isFinishing check avoids showing a window on an activity that is already going away.
        if (!skipInfoMessage.equals("checked") && !isFinishing())
            infoAlert.show();

    }

    private void showInfoAlert() {
        if (!isFinishing())
            infoAlert.show();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The adapters are null here only after onStop, so this rebuilds them whenever the
        // activity comes back from being stopped.
        if (listViewAdapter1 == null) {

            listViewAdapter1 = new MetadataListAdapter(this);
            listView1.setAdapter(listViewAdapter1);

        }

        if (listViewAdapter2 == null) {

            listViewAdapter2 = new SeasonListAdapter(null, this, portalLanguage);
            listView2.setAdapter(listViewAdapter2);

            // If the season list was showing when the activity stopped, it is refilled from the
            // series at metadataSelectedPosition and its last-watched season is expanded again.
            if (listView2.getVisibility() == View.VISIBLE) {

                if (metadataSelectedPosition >= 0) {

                    D2GoSerie serie = (D2GoSerie) listViewAdapter1.getItem(metadataSelectedPosition);

                    if (serie != null && serie.seasons != null && !serie.seasons.isEmpty()) {
                        listViewAdapter2.SetSeasons(serie.GetSeasonsOrdered());
                        expandLastSeasonWatched(serie);
                    }
                }
            }
        }

    }

    /**
     * Expands the group of the last watched season, or group 0 when none is recorded. The index is
     * looked up in serie.seasons.
     */
    private void expandLastSeasonWatched(D2GoSerie serie) {

        D2GoSeason season = serie.GetLastWatchedSeason();
        int lastSeasonWatchedIndex = season != null ? serie.seasons.indexOf(season) : 0;
        listView2.expandGroup(lastSeasonWatchedIndex);

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    /**
     * Releases the offline content manager of every movie and every episode of every series. It
     * then drops both adapters, so onListChanged does nothing until onResume rebuilds them.
     */
    @Override
    protected void onStop() {

        for (D2GoMetadata metadata : D2GoManager.getInstance(this).GetListItems()) {

            if (metadata.IsMovie()) {

                D2GoManager.getInstance(this).ReleaseOfflineContentManager((D2GoAssetViewable) metadata);

            } else if (metadata.IsSerie()) {

                D2GoSerie serie = (D2GoSerie) metadata;
                if (serie.seasons != null && !serie.seasons.isEmpty()) {
                    for (D2GoSeason season : serie.seasons) {
                        if (season.episodes != null && !season.episodes.isEmpty()) {
                            for (D2GoEpisode episode : season.episodes) {
                                D2GoManager.getInstance(this).ReleaseOfflineContentManager(episode);
                            }
                        }
                    }
                }

            }

        }

        listViewAdapter1 = null;
        listViewAdapter2 = null;

        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Removes the self-reposting free-space runnable so it stops running and no longer holds
        // this activity.
        availableSpaceHandler.removeCallbacksAndMessages(null);
        D2GoManager.getInstance(getApplicationContext()).RemoveListMetadatasListener(this);
        super.onDestroy();
    }


    /**
     * Walks the same movie/series/season/episode tree as onStop, asking for options only from
     * assets whose status is DOWNLOADED.
     */
    private void requestOfflineContentOptions() {

        for (D2GoMetadata metadata : D2GoManager.getInstance(this).GetListItems()) {

            if (metadata.IsMovie()) {

                D2GoAssetViewable assetViewable = (D2GoAssetViewable) metadata;
                if (assetViewable.status == D2GoStatus.DOWNLOADED)
                    D2GoManager.getInstance(this).GetOfflineContentManager(assetViewable).getOptions();

            } else if (metadata.IsSerie()) {

                D2GoSerie serie = (D2GoSerie) metadata;
                if (serie.seasons != null && !serie.seasons.isEmpty()) {
                    for (D2GoSeason season : serie.seasons) {
                        if (season.episodes != null && !season.episodes.isEmpty()) {
                            for (D2GoEpisode episode : season.episodes) {
                                if (episode.status == D2GoStatus.DOWNLOADED)
                                    D2GoManager.getInstance(this).GetOfflineContentManager(episode).getOptions();
                            }
                        }
                    }
                }

            }

        }

    }

    /**
     * Hides both lists and shows the empty text and download button when the manager's list is
     * null or empty. It does nothing when there are items.
     */
    private void manageNoItems() {

        if (D2GoManager.getInstance(this).GetListItems() == null || D2GoManager.getInstance(this).GetListItems().size() == 0) {

            listView1.setVisibility(View.GONE);
            listView2.setVisibility(View.GONE);
            emptyListText.setVisibility(View.VISIBLE);
            goToDownloadBtn.setVisibility(View.VISIBLE);

            removeAllDownloadedAssets();
        }

    }

    private void removeAllDownloadedAssets() {

        Log.e("myLog", "SHOULD REMOVE ALL DOWNLOADED ASSETS");

    }

    /**
     * Failed downloads get a Retry/Remove dialog; anything else is loaded from offline storage and
     * handed to the player.
     */
    private void play(D2GoMetadata metadata) {

        final D2GoAssetViewable assetViewable = (D2GoAssetViewable) metadata;
        final D2GoManager d2GoManager = D2GoManager.getInstance(MainActivity.this);

        if (assetViewable.status == D2GoStatus.FAILED) {

            // Both buttons remove the metadata first. Retry also builds a web-app link to the
            // title so it can be downloaded again, and returns that link to the caller.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:

                            d2GoManager.RemoveMetadata(assetViewable);

                            Environment environment = assetViewable.environment;
                            String deeplink = "";

                            try {
                                if (assetViewable.IsEpisode()) {
                                    D2GoEpisode episode = (D2GoEpisode) assetViewable;
                                    // The German portal uses a different path segment for series
                                    // pages.
                                    String path = portalLanguage.equalsIgnoreCase("de") ? "serien" : "tv-series";

                                    // The base URL is a format string filled with portalLanguage.
                                    // For example, an episode of series 12, season 3 gives the
                                    // base followed by "/tv-series/12?seasonNumber=3" on a
                                    // non-German portal.
                                    deeplink = String.format(UrlHelper.getSkyWebAppBaseUrl(MainActivity.this, environment), portalLanguage)
                                            + "/" + path
                                            + "/" + episode.serieId
                                            + "?seasonNumber=" + episode.seasonNb;
                                } else {
                                    deeplink = String.format(UrlHelper.getSkyWebAppBaseUrl(MainActivity.this, environment), portalLanguage)
                                            + "/movies/" + assetViewable.id;
                                }
                            } catch (Exception ignoreException) {
                            }

                            // The link is empty only if building it threw; the activity then stays
                            // open, with the metadata already removed.
                            if (!deeplink.isEmpty()) {
                                try {
                                    Intent plubDeeplinkIntent = new Intent("android.intent.action.VIEW");
                                    // The web link is URL-encoded and appended to a fixed scheme
                                    // prefix; the caller receives it through the RESULT_OK intent.
                                    // UTF-8 is always supported by Java, so this catch is not
                                    // expected to run.
                                    plubDeeplinkIntent.putExtra("deeplink", "quanora-sky://link/url/" + URLEncoder.encode(deeplink, "utf-8"));
                                    setResult(RESULT_OK, plubDeeplinkIntent);
                                    finish();
                                } catch (UnsupportedEncodingException ignoreException) { }
                            }

                            break;

                        case DialogInterface.BUTTON_NEGATIVE:

                            d2GoManager.RemoveMetadata(assetViewable);

                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(String.format(getResources().getString(R.string.CONFIRM_RETRY_DOWNLOAD), assetViewable.title))
                    .setNegativeButton(getString(R.string.Remove), dialogClickListener);

            // Retry is offered only when online; offline, the dialog has just Remove.
            if (Utils.hasInternetConnexion())
                builder.setPositiveButton(getString(R.string.Retry), dialogClickListener);

            if (!isFinishing())
                builder.show();

        } else {

            // The source item stays null on an IOException or an expired license, so nothing
            // plays. Expiry also shows a toast and removes the metadata.
            OfflineSourceItem offlineSourceItem = null;

            try {
                offlineSourceItem = d2GoManager.GetOfflineContentManager(assetViewable).getOfflineSourceItem();
            } catch (IOException e) {
                offlineSourceItem = null;
            } catch (DrmLicenseKeyExpiredException e) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.CONTENT_HAS_EXPIRED_TITLE), Toast.LENGTH_SHORT).show();
                D2GoManager.getInstance(MainActivity.this).RemoveMetadata(assetViewable);
            }

            if (offlineSourceItem != null) {

                // Loading a source item succeeded, so a status other than DOWNLOADED is corrected
                // to DOWNLOADED with progress 100 and saved.
                if (assetViewable.status != D2GoStatus.DOWNLOADED) {
                    assetViewable.status = D2GoStatus.DOWNLOADED;
                    assetViewable.progress = 100;
                    d2GoManager.SaveListInStorage(assetViewable, true);
                }

                SkyStreamObject skyStreamObject = assetViewable.GetSkyStreamObject(portalLanguage);

                // The asset id is sent to the player so that onActivityResult can find this asset
                // again from the returned extras.
                Intent intent = new Intent(MainActivity.this, MobilePlayerActivity.class)
                        .putExtra("Language", portalLanguage)
                        .putExtra("StreamObject", skyStreamObject)
                        .putExtra("D2GoOfflineSourceMetadataId", assetViewable.id);

                // The second call replaces the first: the player reads its title only in onCreate and has no
                // onNewIntent, so CLEAR_TOP alone finishes a player already in the task and a new one plays this title.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivityForResult(intent, REQUEST_PLAYER_CODE);

            }

        }

    }

    /**
     * Returns a deeplink to the web app's download page, built with a null environment, to the
     * caller and finishes. Both the empty-list button and the logo lead here.
     */
    private void goToDonwloadPage() {

        try {
            Intent plubDeeplinkIntent = new Intent("android.intent.action.VIEW");
            String deeplink = String.format(UrlHelper.getSkyWebAppBaseUrl(MainActivity.this, null), portalLanguage) + "/skydtgo";
            plubDeeplinkIntent.putExtra("deeplink", "quanora-sky://link/url/" + URLEncoder.encode(deeplink, "utf-8"));
            setResult(RESULT_OK, plubDeeplinkIntent);
            finish();
        } catch (UnsupportedEncodingException ignoreException) { }

    }

    /**
     * Shows the seasons of the series at metadataSelectedPosition, or, for -1, returns to the top
     * list.
     */
    private void toggleListViews() {

        if (metadataSelectedPosition > -1) {

            D2GoSerie serie = (D2GoSerie) D2GoManager.getInstance(this).GetListItems().get(metadataSelectedPosition);
            listTitle.setText(serie.title);
            listViewAdapter2.SetSeasons(serie.GetSeasonsOrdered());
            expandLastSeasonWatched(serie);
            listView1.setVisibility(View.GONE);
            listView2.setVisibility(View.VISIBLE);

        } else {

            listView1.setVisibility(View.VISIBLE);
            listView2.setVisibility(View.GONE);
            // The top list is refreshed because episodes or whole series may have been deleted in
            // the season view; manageNoItems then shows the empty state if nothing remains.
            listViewAdapter1.notifyDataSetChanged();
            listTitle.setText(R.string.MY_DOWNLOADS);
            manageNoItems();

        }

    }

    AbsListView.MultiChoiceModeListener modeListenerListView1 = new AbsListView.MultiChoiceModeListener() {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // The selection is toggled by membership rather than by the checked flag, and the
            // position indexes the manager's list directly.
            D2GoMetadata metadata = D2GoManager.getInstance(MainActivity.this).GetListItems().get(position);
            if (userSelectionListView1.contains(metadata))
                userSelectionListView1.remove(metadata);
            else
                userSelectionListView1.add(metadata);

            mode.setTitle(userSelectionListView1.size() + " " + getApplicationContext().getString(R.string.items_selected));

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual_listview_menu, menu);

            return true;

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Returning false tells the framework the menu was not changed.
            return false;

        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.delete_metadata:

                    // Deletes every gathered item. Finishing the mode then clears the selection
                    // through onDestroyActionMode, and manageNoItems handles the list becoming
                    // empty.
                    listViewAdapter1.removeItems(userSelectionListView1, MainActivity.this);

                    mode.finish();
                    manageNoItems();
                    return true;

                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            userSelectionListView1.clear();

        }

    };


    AbsListView.MultiChoiceModeListener modeListenerListView2 = new AbsListView.MultiChoiceModeListener() {
        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // The flat row position is converted to a packed position to tell season rows from
            // episode rows.
            expandableListSelectionType = ExpandableListView.getPackedPositionType(listView2.getExpandableListPosition(position));

            // Season rows are never added to the selection. If nothing is selected yet, checking
            // one ends the whole mode; otherwise it is ignored.
            if (checked && expandableListSelectionType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                if (userSelectionListView2.isEmpty())
                    mode.finish();

                return;
            }

            // On the first episode selection every group is expanded, because the count below
            // assumes every season row is followed by all of its episodes.
            if (userSelectionListView2.size() == 0) {
                for (int groupPosition = 0; groupPosition < listViewAdapter2.getGroupCount(); groupPosition++) {
                    listView2.expandGroup(groupPosition);
                }
            }

            D2GoSerie serie = (D2GoSerie) D2GoManager.getInstance(MainActivity.this).GetListItems().get(metadataSelectedPosition);

            // Walks the flat layout: each season takes one row, then each of its episodes takes
            // one. With seasons of 2 and 3 episodes, row 0 is season 1, rows 1–2 are its episodes,
            // row 3 is season 2, and rows 4–6 are its episodes, so position 4 toggles season 2's
            // first episode.
            int count = 0;
            for (D2GoSeason season : serie.seasons) {
                count++;//Because of season row
                for (D2GoEpisode episode : season.episodes) {
                    if (count == position) {
                        if (userSelectionListView2.contains(episode))
                            userSelectionListView2.remove(episode);
                        else
                            userSelectionListView2.add(episode);
                    }
                    count++;
                }
            }

            mode.setTitle(userSelectionListView2.size() + " " + getApplicationContext().getString(R.string.items_selected));

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Reset at the start of every mode; the first onItemCheckedStateChanged then records
            // the real type of the long-pressed row.
            expandableListSelectionType = ExpandableListView.PACKED_POSITION_TYPE_GROUP;

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.contextual_listview_menu, menu);

            mode.setTitle(userSelectionListView2.size() + " " + getApplicationContext().getString(R.string.items_selected));

            // Kept so the click listeners can tell that selection mode is active.
            mActionMode = mode;

            return true;

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            return false;

        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.delete_metadata:

                    listViewAdapter2.removeItems(userSelectionListView2, MainActivity.this);
                    // If every season is gone, the view returns to the top list before the mode
                    // ends.
                    if (listViewAdapter2.getGroupCount() == 0) {
                        metadataSelectedPosition = -1;
                        toggleListViews();
                    }
                    mode.finish();

                    return true;

                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            mActionMode = null;

            userSelectionListView2.clear();

        }

    };

    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

            // Returning true during selection consumes the click, so groups cannot collapse and
            // shift the flat positions the selection count relies on.
            return mActionMode != null;

        }
    };

    ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            // While selecting, tapping an episode toggles its check state, which goes through
            // onItemCheckedStateChanged. Returning true consumes the tap so nothing plays.
            if (mActionMode != null) {

                if (expandableListSelectionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    long childViewId = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);

                    int flatListPosition = parent.getFlatListPosition(childViewId);
                    parent.setItemChecked(flatListPosition, !parent.isItemChecked(flatListPosition));
                }

                return true;
            }


            // A child that is a D2GoSeason, not an episode, links to that season's web page; any
            // other child is played.
            if (listViewAdapter2.getChild(groupPosition, childPosition).getClass().equals(D2GoSeason.class)) {

                D2GoSeason season = (D2GoSeason) listViewAdapter2.getChild(groupPosition, childPosition);

                Environment environment = Environment.SKY_SHOW;
                try {
                    // The environment is borrowed from the preceding child as an episode. If that
                    // lookup or cast throws, for example at childPosition 0, the default stays.
                    environment = ((D2GoEpisode) listViewAdapter2.getChild(groupPosition, childPosition - 1)).environment;
                } catch (Exception ignoreException) { }

                String path = portalLanguage.equalsIgnoreCase("de") ? "serien" : "tv-series";
                String deeplink = String.format(UrlHelper.getSkyWebAppBaseUrl(getApplicationContext(), environment), portalLanguage)
                        + "/" + path
                        + "/" + season.serieId
                        + "?seasonNumber=" + season.seasonNb;

                try {
                    Intent plubDeeplinkIntent = new Intent("android.intent.action.VIEW");
                    plubDeeplinkIntent.putExtra("deeplink", "quanora-sky://link/url/" + URLEncoder.encode(deeplink, "utf-8"));
                    setResult(RESULT_OK, plubDeeplinkIntent);
                    finish();
                } catch (UnsupportedEncodingException ignoreException) { }

            } else play((D2GoMetadata) listViewAdapter2.getChild(groupPosition, childPosition));

            // Returning false leaves the child click unconsumed.
            return false;

        }
    };


    private void setAvailableSpaceTextViewText() {
        // Shows free and total internal storage as reported by Utils.
        availableSpaceTextView.setText(getString(R.string.freeSpace) + ": " + Utils.GetAvailableInternalMemorySize() + " / " + Utils.GetTotalInternalMemorySize());
    }

    @Override
    public void onBackPressed() {

        // From the season list, back returns to the top list instead of leaving.
        if (listView2.getVisibility() == View.VISIBLE) {

            metadataSelectedPosition = -1;
            toggleListViews();

        } else {

            // The double-press exit applies only when this activity is the task root or the device
            // is offline; otherwise back returns to the caller as usual.
            if (isTaskRoot() || !Utils.hasInternetConnexion()) {

                if (doubleBackToExitPressedOnce) {
                    // Finishes this activity and those below it in the task that share its
                    // affinity.
                    finishAffinity();
                    return;
                }

                doubleBackToExitPressedOnce = true;

                Toast.makeText(this, getResources().getString(R.string.back_again_to_exit), Toast.LENGTH_SHORT).show();

                // Opens a 2000 ms window for the second press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);

            } else super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handled only when the player's result carries all three extras; any other result goes to
        // super.
        if (requestCode == REQUEST_PLAYER_CODE && data != null && data.hasExtra("percentageWatched") && data.hasExtra("assetId") && data.hasExtra("currentPosition")) {

            // getInt returns the default when the key is missing or holds another type, so 100 and
            // 0 are used then.
            int newPercentage = data.getExtras().getInt("percentageWatched", 100);
            int assetId = data.getExtras().getInt("assetId", 0);
            String preferredLng = data.getExtras().getString("preferredLng");
            String preferredSubsLng = data.getExtras().getString("preferredSubsLng");
            long currentPosition = data.getExtras().getLong("currentPosition");

            // An assetId of 0 means no id was returned; the metadata is then left untouched.
            if (assetId > 0) {
                D2GoAssetViewable asset = (D2GoAssetViewable) D2GoManager.getInstance(this).GetMetadata(assetId);
                asset.movieProgress = newPercentage;
                asset.currentPosition = currentPosition;
                asset.preferredLng = preferredLng;
                asset.preferredSubsLng = preferredSubsLng;
                D2GoManager.getInstance(MainActivity.this).SaveListInStorage(asset, false);
            }

            Log.i("myLog", "RECEIVE PERCENTAGE WATCHED " + newPercentage);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Ignored between onStop and onResume while the adapters are null. In the season view, the
     * list refreshes only for a whole-list change (null) or an episode of the series shown; in the
     * top view, any change refreshes it.
     */
    @Override
    public void onListChanged(D2GoMetadata metadata) {

        if (listViewAdapter1 != null && listViewAdapter2 != null) {

            if (listView2.getVisibility() == View.VISIBLE) {

                if (metadata == null)
                    listViewAdapter2.notifyDataSetChanged();
                else if (metadata.IsEpisode() && ((D2GoEpisode) metadata).serieId == listViewAdapter2.GetSerieId())
                    listViewAdapter2.notifyDataSetChanged();

            } else {
                listViewAdapter1.notifyDataSetChanged();
            }

        }

    }

}
