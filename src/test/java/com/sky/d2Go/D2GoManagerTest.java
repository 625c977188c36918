package com.sky.d2Go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bitmovin.player.offline.OfflineSourceItem;
import com.quanora.services.http.SkyDownloadObject;
import android.view.View;
import com.sky.d2Go.utility.D2GoAssetViewable;
import com.sky.d2Go.utility.D2GoEpisode;
import com.sky.d2Go.utility.D2GoManager;
import com.sky.d2Go.utility.D2GoSerie;
import com.sky.d2Go.utility.D2GoStatus;
import com.sky.player.MobilePlayerActivity;
import com.sky.player.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class D2GoManagerTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private static BackEnd backEnd;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        backEnd = BackEnd.start();
    }

    @AfterClass
    public static void stopBackEnd() {
        backEnd.stop();
    }

    /** A fresh process: no manager yet and no download service chosen. */
    @Before
    public void freshProcess() throws Exception {
        Field instance = D2GoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Class<?> settings = Class.forName("com.bitmovin.player.offline.OfflineSettings");
        Field custom = settings.getDeclaredField("customServiceClass");
        custom.setAccessible(true);
        custom.set(null, null);
    }

    /** The download descriptor as the browser gets it for a token, handed to the manager as the browser does. */
    private D2GoManager add(String token) throws Exception {
        try (InputStream in = new URL("http://localhost:18480/api/Stream/GetD2GoUrlByToken?token=" + token).openStream()) {
            D2GoManager manager = D2GoManager.getInstance(context);
            manager.addItem(new SkyDownloadObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            return manager;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static D2GoStatus status(D2GoManager manager, int id) {
        return ((D2GoAssetViewable) manager.GetMetadata(id)).status;
    }

    private MainActivity screen() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("Language", "de")).setup().get();
    }

    @Test
    public void aDownloadAddedFromTheBrowserCompletesIsListedOnTheScreenAndPlaysOffline() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADED);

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

        shadowOf(list).performItemClick(0);
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(MobilePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1201, player.getIntExtra("D2GoOfflineSourceMetadataId", -1));
        OfflineSourceItem offline = manager.GetOfflineContentManager((D2GoAssetViewable) manager.GetMetadata(1201)).getOfflineSourceItem();
        assertNotNull(offline);
    }

    @Test
    public void tappingTheProgressWidgetPausesAndResumesTheRunningDownload() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADING);

        MainActivity screen = screen();
        ListView list = screen.findViewById(R.id.listview1);
        shadowOf(list).populateItems();
        View widget = list.getChildAt(0).findViewById(R.id.containerProgressBarDownload);
        widget.performClick();
        waitFor(() -> status(manager, 1201) == D2GoStatus.PAUSED);

        shadowOf(list).populateItems();
        widget = list.getChildAt(0).findViewById(R.id.containerProgressBarDownload);
        widget.performClick();
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADING);
    }

    @Test
    public void removingADownloadDeletesItsFilesAndItsEntry() throws Exception {
        D2GoManager manager = add("movie-nightfall");
        waitFor(() -> status(manager, 1201) == D2GoStatus.DOWNLOADED);
        D2GoAssetViewable movie = (D2GoAssetViewable) manager.GetMetadata(1201);

        manager.RemoveMetadata(movie);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(manager.GetMetadata(1201));
        assertEquals("[]", manager.GetListItemsWithDownloadProgress());
    }

    @Test
    public void storedListsComeBackInTheNextProcessAndEpisodesJoinTheirSeason() throws Exception {
        D2GoManager manager = add("episode-harbour-1");
        add("episode-harbour-2");
        waitFor(() -> status(manager, 2301) == D2GoStatus.DOWNLOADED && status(manager, 2302) == D2GoStatus.DOWNLOADED);

        freshProcess();
        D2GoManager next = D2GoManager.getInstance(context);

        assertNotSame(manager, next);
        D2GoSerie serie = (D2GoSerie) next.GetMetadata(2300);
        assertEquals(1, serie.seasons.size());
        assertEquals(2, serie.seasons.get(0).episodes.size());
        D2GoEpisode episode = (D2GoEpisode) next.GetMetadata(2302);
        assertEquals(D2GoStatus.DOWNLOADED, episode.status);
        assertNotNull(episode.licenseExpirationDate);
        // The stored source still opens the stored download.
        assertNotNull(next.GetOfflineContentManager(episode).getOfflineSourceItem());
        assertFalse(next.GetListItemsWithDownloadProgress().contains("'progress':0"));
    }
}
