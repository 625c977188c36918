/*
 * Runs the downloads feature end to end under Robolectric: a download descriptor is fetched over
 * HTTP for a token, handed to the D2GoManager singleton, and the test then waits on the main
 * looper until the item reaches a status. The same manager state is then checked through the
 * downloads screen (MainActivity), its list adapters, the download service's notification and the
 * portal web view's progress pushes. Every test starts from a reset singleton and service setting,
 * so the manager and its stored lists are rebuilt from disk on the first getInstance. Ids 1201
 * (Nightfall), 2300 (Harbour) and 2301/2302 (its episodes) recur throughout.
 */
package com.sky.d2Go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ActionMode;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.offline.OfflineContentManagerListener;
import com.quanora.Utils.Environment;
import com.quanora.Utils.Properties;
import com.quanora.Utils.Utils;
import com.quanora.browser.utility.CustomWebView;
import com.quanora.browser.utility.Util;
import com.sky.app.activities.MobileActivity;
import com.sky.d2Go.utility.BitmovinDownloadService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Date;
import java.util.Timer;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bitmovin.player.offline.OfflineSourceItem;
import com.bitmovin.player.offline.download.DownloadManagerProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.quanora.services.http.SkyDownloadObject;
import android.view.View;
import com.sky.d2Go.utility.D2GoAssetViewable;
import com.sky.d2Go.utility.D2GoEpisode;
import com.sky.d2Go.utility.D2GoManager;
import com.sky.d2Go.utility.D2GoSerie;
import com.sky.d2Go.utility.D2GoStatus;
import com.sky.d2Go.utility.SeasonListAdapter;
import com.sky.player.MobilePlayerActivity;
import com.sky.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackEndRule;

@RunWith(RobolectricTestRunner.class)
public class D2GoManagerTest {
    /**
     * The test application serves as context for the manager, the screens and the started-service
     * queue that shadowOf(context) reads.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    @ClassRule
    public static final BackEndRule backEnd = new BackEndRule();

    /** A fresh process on a connected device: no manager yet and no download service chosen. */
    @Before
    public void freshProcess() throws Exception {
        // The manager is fed with the connection marked as up; offlineAgain puts it back to false
        // so later tests do not inherit it.
        Properties.getInstance().hasInternetConnection = true;
        // Clearing the static instance field makes the next getInstance build a new manager, which
        // is what "next process" means here; the storedLists test calls this method mid-test for
        // exactly that.
        Field instance = D2GoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The static customServiceClass is cleared as well, so the first test checks that the
        // manager itself registers BitmovinDownloadService rather than relying on a value left by
        // an earlier test.
        Class<?> settings = Class.forName("com.bitmovin.player.offline.OfflineSettings");
        Field custom = settings.getDeclaredField("customServiceClass");
        custom.setAccessible(true);
        custom.set(null, null);
    }

    @After
    public void offlineAgain() {
        Properties.getInstance().hasInternetConnection = false;
    }

    /** The download descriptor as the browser gets it for a token. */
    private static String descriptor(String token) throws Exception {
        // Reads the whole response body from the local HTTP endpoint on port 18480 and decodes it
        // as UTF-8; a missing token surfaces as an IOException from openStream.
        try (InputStream in = new URL("http://localhost:18480/api/Stream/GetD2GoUrlByToken?token=" + token).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Hands the descriptor to the manager as the browser does. */
    private D2GoManager add(String token) throws Exception {
        D2GoManager manager = D2GoManager.getInstance(context);
        // addItem gets the descriptor wrapped in a SkyDownloadObject, the same form it gets from
        // the browser; the returned manager is the singleton, so repeated calls share it.
        manager.addItem(new SkyDownloadObject(descriptor(token)));
        return manager;
    }

    /** Nightfall, held in its download manager before it starts, so that it is still downloading when the test goes on. */
    private D2GoManager addHeld() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        // Pausing every download manager right after addItem keeps Nightfall from finishing, so
        // tests can see DOWNLOADING and act on the running download.
        DownloadManagerProvider.getDownloadManagers().forEach(DownloadManager::pauseDownloads);
        return manager;
    }

    /** Nightfall, whose media the back end no longer has: its download fails. */
    private D2GoManager addFailing() throws Exception {
        D2GoManager manager = D2GoManager.getInstance(context);
        // Rewriting the media path in the descriptor leaves the metadata intact but makes every
        // media request miss, so the item stays listed with status FAILED instead of disappearing.
        manager.addItem(new SkyDownloadObject(descriptor("movie-nightfall").replace("/media/nightfall/", "/media/gone/")));
        waitFor(() -> status(manager, 1201) == D2GoStatus.FAILED);
        return manager;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1500 times, each round advancing the main looper by 10 ms and sleeping 10 ms
        // of real time so background download threads progress too; that bounds a wait at roughly
        // 15 s of wall time.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The final check runs once more after the loop, so a condition met on the last round
        // still passes and a missed one fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static D2GoStatus status(D2GoManager manager, int id) {
        // Expects the id to be present: a null from GetMetadata would throw here, so removal is
        // checked with GetMetadata directly instead.
        return ((D2GoAssetViewable) manager.GetMetadata(id)).status;
    }

    private MainActivity screen() {
        // setup() drives the screen through create, start and resume with language "de", which is
        // what the German labels and web links asserted below depend on.
        return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("Language", "de")).setup().get();
    }

    private static ListView rows(MainActivity screen) {
        ListView list = screen.findViewById(R.id.listview1);
        // populateItems lays out the adapter's rows so getChildAt returns real views; it must be
        // repeated after the list changes.
        shadowOf(list).populateItems();
        return list;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.metadataTitle)).getText().toString();
    }

    /** The screen closed and handed the web page back to the portal as a deep link. */
    private static void assertWebLink(MainActivity screen, String url) throws Exception {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The deep link is the fixed scheme prefix plus the URL-encoded page, e.g.
        // "/web/sky/de/skydtgo" becomes "%2Fweb%2Fsky%2Fde%2Fskydtgo" after the host part.
        assertEquals("quanora-sky://link/url/" + URLEncoder.encode(url, "utf-8"), shadowOf(screen).getResultIntent().getStringExtra("deeplink"));
    }

    @Test
    public void aDownloadAddedFromTheBrowserCompletesIsListedOnTheScreenAndPlaysOffline() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADED);

        // The progress listing uses single-quoted JSON; a finished item reports 100 and no longer
        // counts as downloading.
        assertEquals("[{'id':1201,'progress':100}]", manager.GetListItemsWithDownloadProgress());
        assertEquals(0, manager.GetNbOfDownloadingItems());
        assertTrue(((D2GoAssetViewable) manager.GetMetadata(1201)).size > 0);
        // The app's service runs the download, and its notification opens the screen with the language.
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals("com.sky.d2Go.utility.BitmovinDownloadService", service.getComponent().getClassName());

        MainActivity screen = screen();
        ListView list = screen.findViewById(R.id.listview1);
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Nightfall", ((TextView) list.getChildAt(0).findViewById(R.id.metadataTitle)).getText().toString());

        // Tapping a downloaded row opens the player with the metadata id as extra rather than a
        // stream URL, and the offline source for that id must exist for playback.
        shadowOf(list).performItemClick(0);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(MobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1201, player.getIntExtra("D2GoOfflineSourceMetadataId", -1));
        OfflineSourceItem offline = manager.GetOfflineContentManager((D2GoAssetViewable) manager.GetMetadata(1201)).getOfflineSourceItem();
        assertNotNull(offline);
    }

    @Test
    public void tappingTheProgressWidgetPausesAndResumesTheRunningDownload() throws Exception {
        D2GoManager manager = addHeld();
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADING);

        MainActivity screen = screen();
        ListView list = screen.findViewById(R.id.listview1);
        shadowOf(list).populateItems();
        // The tap target is the progress container inside the row, not the row itself, so the
        // row's item click does not fire.
        View widget = list.getChildAt(0).findViewById(R.id.containerProgressBarDownload);
        widget.performClick();
        waitFor(() -> status(manager, 1201) == D2GoStatus.PAUSED);

        // Rows are rebuilt after the status change, so the widget is looked up again instead of
        // reusing the old view.
        shadowOf(list).populateItems();
        widget = list.getChildAt(0).findViewById(R.id.containerProgressBarDownload);
        widget.performClick();
        // Reaching DOWNLOADED after the second tap shows that the resume released the download
        // held by addHeld.
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADED);
    }

    @Test
    public void removingADownloadDeletesItsFilesAndItsEntry() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADED);
        D2GoAssetViewable movie = (D2GoAssetViewable) manager.GetMetadata(1201);

        manager.RemoveMetadata(movie);
        // Removal finishes through work posted to the main looper, so the looper is drained before
        // asserting the entry and its progress line are gone.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(manager.GetMetadata(1201));
        assertEquals("[]", manager.GetListItemsWithDownloadProgress());
    }

    @Test
    public void storedListsComeBackInTheNextProcessAndEpisodesJoinTheirSeason() throws Exception {
        D2GoManager manager = add("episode-harbour-1");
        // Both episodes belong to series 2300; adding them separately checks that the second joins
        // the season created by the first.
        add("episode-harbour-2");
        waitFor(() -> status(manager, 2301) == D2GoStatus.DOWNLOADED && status(manager, 2302) == D2GoStatus.DOWNLOADED);

        // Dropping the singleton here forces getInstance to rebuild every entry from what the
        // first manager stored.
        freshProcess();
        D2GoManager next = D2GoManager.getInstance(context);

        assertNotSame(manager, next);
        D2GoSerie serie = (D2GoSerie) next.GetMetadata(2300);
        assertEquals(1, serie.seasons.size());
        assertEquals(2, serie.seasons.get(0).episodes.size());
        D2GoEpisode episode = (D2GoEpisode) next.GetMetadata(2302);
        assertEquals(D2GoStatus.DOWNLOADED, episode.status);
        // The licence expiry and the offline source must survive the reload, otherwise a stored
        // episode could not be played.
        assertNotNull(episode.licenseExpirationDate);
        // The stored source still opens the stored download.
        assertNotNull(next.GetOfflineContentManager(episode).getOfflineSourceItem());
        // No reloaded item may report progress 0, so finished downloads keep their 100 across
        // processes.
        assertFalse(next.GetListItemsWithDownloadProgress().contains("'progress':0"));
    }

    @Test
    public void theScreenListsMoviesAndSeriesWithSeasonsAndEpisodesAndTheFreeSpace() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        // Episodes are added in reverse order; the seasons list below still shows episode 1 (The
        // Crossing) before episode 2 (Low Tide).
        add("episode-harbour-2");
        add("episode-harbour-1");
        waitFor(() -> status(manager, 2301) == D2GoStatus.DOWNLOADED && status(manager, 2302) == D2GoStatus.DOWNLOADED);

        // With Robolectric's 4096-byte blocks, 262144 total blocks give 1 GiB and 131072 free and
        // available blocks give 512 MiB, which the screen shows as "512MB / 1GB".
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 262144, 131072, 131072);
        MainActivity screen = screen();
        assertEquals("Free space: 512MB / 1GB", ((TextView) screen.findViewById(R.id.availableSpaceTextView)).getText().toString());
        ListView list = rows(screen);
        // Two top-level rows: the series groups its episodes into one row, which sorts before the
        // movie.
        assertEquals(2, list.getChildCount());
        assertEquals("Harbour", title(list.getChildAt(0)));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.nbEpisodes)).getText().toString().startsWith("2 episodes"));
        assertEquals("Nightfall", title(list.getChildAt(1)));

        shadowOf(list).performItemClick(0);
        ExpandableListView seasons = screen.findViewById(R.id.listview2);
        assertEquals(View.VISIBLE, seasons.getVisibility());
        assertEquals("Harbour", ((TextView) screen.findViewById(R.id.listTitle)).getText().toString());
        shadowOf(seasons).populateItems();
        // The expanded group yields three children: the season header followed by its two
        // episodes.
        assertEquals(3, seasons.getChildCount());
        assertEquals("Season 1", ((TextView) seasons.getChildAt(0).findViewById(R.id.list_parent)).getText().toString());
        assertEquals("The Crossing", title(seasons.getChildAt(1)));
        assertEquals("Low Tide", title(seasons.getChildAt(2)));
        // The season-page button is hidden on the first episode and shown only under the last one
        // of the season.
        assertEquals(View.GONE, seasons.getChildAt(1).findViewById(R.id.goToSeasonBtn).getVisibility());

        // the season's page on the web, under the last episode
        seasons.getChildAt(2).findViewById(R.id.goToSeasonBtn).performClick();
        // The season link is built from the series id 2300 and season number 1 in the screen's
        // language.
        assertWebLink(screen, "http://localhost:18480/web/show/de/serien/2300?seasonNumber=1");
    }

    @Test
    public void aFailedDownloadIsRemovedOrRetriedOnItsWebPage() throws Exception {
        D2GoManager manager = addFailing();
        MainActivity screen = screen();
        ListView list = rows(screen);
        // A failed item shows its fail text in the row; tapping it opens a dialog rather than the
        // player.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.failTxt).getVisibility());

        shadowOf(list).performItemClick(0);
        // The negative button deletes the failed entry and leaves the screen open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.GetMetadata(1201));
        assertFalse(screen.isFinishing());

        // addFailing is repeated on the same singleton to recreate the entry for the second dialog
        // choice.
        addFailing();
        shadowOf(rows(screen)).performItemClick(0);
        // The positive button also deletes the entry but closes the screen with the movie's store
        // page as deep link.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.GetMetadata(1201));
        assertWebLink(screen, "http://localhost:18480/web/store/de/movies/1201");
    }

    @Test
    public void aRecycledEpisodeRowShowsOnlyItsOwnExpiryAndProgressAndAClosedScreenIsLetGo() throws Exception {
        D2GoManager manager = add("episode-harbour-1");
        add("episode-harbour-2");
        waitFor(() -> status(manager, 2301) == D2GoStatus.DOWNLOADED && status(manager, 2302) == D2GoStatus.DOWNLOADED);
        D2GoSerie serie = (D2GoSerie) manager.GetMetadata(2300);
        D2GoEpisode watched = serie.seasons.get(0).episodes.get(0), fresh = serie.seasons.get(0).episodes.get(1);
        // The two episodes get opposite state (expiry and 40% progress on one, none on the other)
        // so a reused row would show leftovers if the adapter did not reset them.
        watched.licenseExpirationDate = new Date();
        watched.movieProgress = 40;
        fresh.licenseExpirationDate = null;

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("Language", "de")).setup();
        MainActivity screen = controller.get();
        // The adapter is built directly from the series' ordered seasons so getChildView can be
        // called with a chosen convertView.
        SeasonListAdapter adapter = new SeasonListAdapter(serie.GetSeasonsOrdered(), screen, "de");
        ExpandableListView seasons = screen.findViewById(R.id.listview2);
        View row = adapter.getChildView(0, 0, false, null, seasons);
        assertEquals(40, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        // Passing the first episode's row as convertView makes the adapter recycle it for the
        // second episode; the empty expiry text and zero progress show that both fields are
        // rewritten, not just set when present.
        adapter.getChildView(0, 1, true, row, seasons);
        assertEquals("", ((TextView) row.findViewById(R.id.expiredDate)).getText().toString());
        assertEquals(0, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());

        // closed: the free-space text is no longer refreshed and the manager no longer calls the screen
        TextView space = screen.findViewById(R.id.availableSpaceTextView);
        // After destroy the screen must stop its periodic free-space refresh and unregister from
        // the manager.
        controller.pause().stop().destroy();
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 262144, 131072, 131072);
        String shown = space.getText().toString();
        // New disk stats plus 11 s of looper time would change the text if a refresh were still
        // scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(shown, space.getText().toString());
        // The manager's listener field must be null so it holds no reference to the closed screen.
        assertNull(ReflectionHelpers.getField(manager, "listMetadatasListenerListView"));
    }

    @Test
    public void selectedItemsAreDeletedFromTheContextualMenu() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        add("episode-harbour-1");
        add("episode-harbour-2");
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADED && status(manager, 2302) == D2GoStatus.DOWNLOADED);
        MainActivity screen = screen();
        ListView list = rows(screen);

        // Checking row 1 (Nightfall, after Harbour) starts the list's multi-choice action mode,
        // read from the framework's private field.
        list.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("1 selected", mode.getTitle().toString());
        // Triggering the delete item from the action menu removes every checked entry; here only
        // the movie.
        mode.getMenu().performIdentifierAction(R.id.delete_metadata, 0);

        assertNull(manager.GetMetadata(1201));
        list = rows(screen);
        assertEquals(1, list.getChildCount());
        assertEquals("Harbour", title(list.getChildAt(0)));

        // episodes in the seasons list: row 0 is the season, row 2 its second episode
        shadowOf(list).performItemClick(0);
        ExpandableListView seasons = screen.findViewById(R.id.listview2);
        shadowOf(seasons).populateItems();
        // In the expanded seasons list, position 0 is the season header, so position 2 is the
        // second episode, 2302.
        seasons.setItemChecked(2, true);
        ((ActionMode) ReflectionHelpers.getField(seasons, "mChoiceActionMode")).getMenu().performIdentifierAction(R.id.delete_metadata, 0);
        assertNull(manager.GetMetadata(2302));
        // Deleting one episode keeps the series and leaves 2301 as the season's only episode, so
        // the list shrinks to header plus one row.
        assertEquals(2301, ((D2GoSerie) manager.GetMetadata(2300)).seasons.get(0).episodes.get(0).id);
        shadowOf(seasons).populateItems();
        assertEquals(2, seasons.getChildCount());
    }

    @Test
    public void theInfoDialogShowsUntilTheUserSkipsItAndOnTheInfoButton() {
        // The first screen opening shows the info dialog on its own.
        screen();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        ((CheckBox) info.findViewById(R.id.skip)).setChecked(true);
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());

        // Counting shown dialogs before and after the second opening proves no new dialog
        // appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity screen = screen();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        screen.findViewById(R.id.infoBtn).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theDownloadNotificationOpensTheScreenInTheAppLanguage() throws Exception {
        // The app language is set to "fr" before the download starts, so the notification must
        // carry it instead of the test default "de".
        Util.saveApplicationLanguage(context, "fr");
        D2GoManager manager = addHeld();
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADING);

        // The service is created from the intent the manager started and given one start command
        // (flags 0, start id 1) so it posts its foreground notification.
        BitmovinDownloadService service = Robolectric.buildService(BitmovinDownloadService.class, shadowOf(context).getNextStartedService())
                .create().startCommand(0, 1).get();
        // The notification's content intent is unwrapped to the Intent it will launch, which must
        // target the downloads screen.
        Intent opened = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("fr", opened.getStringExtra("Language"));
        // Opening the screen from that intent lists the running download.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals("Nightfall", title(rows(screen).getChildAt(0)));
    }

    @Test
    public void theLogoHandsTheWebDownloadsPageBack() throws Exception {
        MainActivity screen = screen();
        screen.findViewById(R.id.logoBtn).performClick();
        assertWebLink(screen, "http://localhost:18480/web/sky/de/skydtgo");
    }

    @Test
    public void thePortalPushesTheDownloadProgressIntoTheWebPageEveryFiveSeconds() throws Exception {
        // The portal environment must be set before MobileActivity is built.
        Utils.setEnvironment(context, Environment.SKY_SHOW);
        MobileActivity portal = Robolectric.buildActivity(MobileActivity.class).setup().get();
        WebView web = portal.findViewById(com.quanora.browser.R.id.myWebView);
        // Finishing the page load is what starts the portal's periodic download push.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        // The page's close check loads its own script every second: only the pushes are left
        ((CustomWebView) web).stopCheckHtml();
        // Each push loads this JavaScript call with the current progress listing as argument; with
        // no downloads it is "[]".
        String push = "javascript:VueMain.DTGOManager.updateDtgoData(";
        waitFor(() -> (push + "[]);").equals(shadowOf(web).getLastLoadedUrl()));

        D2GoManager manager = add("movie-nightfall");
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADED);
        // Once Nightfall is done the next push carries its entry at 100.
        waitFor(() -> (push + "[{'id':1201,'progress':100}]);").equals(shadowOf(web).getLastLoadedUrl()));
        ((Timer) ReflectionHelpers.getField(web, "timerD2GoCheck")).cancel();
    }

    @Test
    public void anExpiredTitleIsRemovedInsteadOfPlayed() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        // The licence file lives under the manager's folder in a subfolder named after the
        // metadata id.
        File license = new File(context.getDir(D2GoManager.FOLDER_PATH, 0), "1201/license");
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADED && license.exists());
        // The stored licence is overwritten with an expiry that the test expects the screen to
        // treat as passed.
        Files.write(license.toPath(), "kid=nightfall\nexpires=1000\n".getBytes(StandardCharsets.UTF_8));

        MainActivity screen = screen();
        shadowOf(rows(screen)).performItemClick(0);
        // Tapping an expired title starts no player, shows the expiry toast and removes the entry.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("This title has expired."));
        assertNull(manager.GetMetadata(1201));
    }

    @Test
    public void downloadEventsChangeTheStatusAndProgressIsSavedInStepsAboveTwoPercent() throws Exception {
        // A failed item has no running download, so the listener can be driven by hand without
        // real events interfering.
        D2GoManager manager = addFailing();
        D2GoAssetViewable movie = (D2GoAssetViewable) manager.GetMetadata(1201);
        OfflineContentManagerListener events = manager.offlineContentManagerListener;

        // onResumed sets DOWNLOADING whatever the previous status was.
        events.onResumed(movie.sourceItem);
        assertEquals(D2GoStatus.DOWNLOADING, movie.status);
        events.onProgress(movie.sourceItem, 1.5f);
        events.onProgress(movie.sourceItem, 3f);
        events.onProgress(movie.sourceItem, 4.5f);
        // Progress is stored only when it moved by more than two points since the last stored
        // value: 1.5 is skipped, 3 stored, 4.5 skipped (1.5 over 3).
        assertEquals(3f, movie.progress, 0f);
        events.onProgress(movie.sourceItem, 5.5f);
        // 5.5 is 2.5 over the stored 3, so it is kept, and the listing rounds it to 6.
        assertEquals("[{'id':1201,'progress':6}]", manager.GetListItemsWithDownloadProgress());

        events.onSuspended(movie.sourceItem);
        assertEquals(D2GoStatus.PAUSED, movie.status);
        // a licence request failing keeps the status; any other error fails the download
        events.onError(movie.sourceItem, new ErrorEvent(4000, "DRM license request failed"));
        assertEquals(D2GoStatus.PAUSED, movie.status);
        // Any other error code fails the item, and the "{{0}}" in the message is replaced by the
        // title in the toast.
        events.onError(movie.sourceItem, new ErrorEvent(2001, "{{0}} could not be stored"));
        assertEquals(D2GoStatus.FAILED, movie.status);
        assertEquals("Nightfall could not be stored", ShadowToast.getTextOfLatestToast());
    }
}
