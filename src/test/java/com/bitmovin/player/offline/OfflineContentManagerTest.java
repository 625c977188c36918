/*
 * Tests OfflineContentManager end to end against the media and licence server that the class rule
 * starts. Each test gets a manager for a manifest URL. It reads the offered options through the
 * listener, marks entries for download, calls process, and then polls waitFor until the recorded
 * events show the expected outcome. The anonymous listener is the only writer of the shared state:
 * it appends every callback to events, appends every progress value to progress, and keeps the
 * latest options from either onOptionsAvailable or onCompleted. JUnit builds a new instance for
 * each test, so these fields start empty every time. The service class chosen in @Before is
 * static, so it is cleared by reflection after the class has run.
 */
package com.bitmovin.player.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.service.BitmovinDownloadService;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackEndRule;

@RunWith(RobolectricTestRunner.class)
public class OfflineContentManagerTest {
    /**
     * Base URL of the back end's media; readOffline looks up stored bytes by the full URL built
     * from it, so the keys match the URLs the download used.
     */
    private static final String MEDIA = "http://localhost:18480/media/";

    /** The app's own download service subclass. */
    public static class AppDownloadService extends BitmovinDownloadService {
    }

    /**
     * Its root is the storage root given to every manager, and it is new for each test; a second
     * manager made in the same test with the same id sees the first one's files.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Written from listener callbacks and read by waitFor conditions and assertions; the
     * copy-on-write list lets a reader iterate while a callback appends.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<Float> progress = new CopyOnWriteArrayList<>();
    /**
     * Volatile because a callback sets it and a polling lambda reads it; after a download it holds
     * the options passed to onCompleted, which carry the final entry states.
     */
    private volatile OfflineContentOptions options;
    /**
     * One back end serves all tests of the class; the DRM test's licence URL points at the same
     * host and port.
     */
    @ClassRule
    public static final BackEndRule backEnd = new BackEndRule();

    private final OfflineContentManagerListener listener = new OfflineContentManagerListener() {
        @Override
        public void onCompleted(SourceItem sourceItem, OfflineContentOptions offlineContentOptions) {
            options = offlineContentOptions;
            events.add("completed");
        }

        @Override
        public void onError(SourceItem sourceItem, ErrorEvent errorEvent) {
            events.add("error " + errorEvent.getCode());
        }

        @Override
        public void onProgress(SourceItem sourceItem, float value) {
            progress.add(value);
            // Progress is recorded as an event only once, however many reports arrive, so order
            // assertions see a single "progress" entry and a later progress run adds nothing to
            // events.
            if (!events.contains("progress")) events.add("progress");
        }

        @Override
        public void onOptionsAvailable(SourceItem sourceItem, OfflineContentOptions offlineContentOptions) {
            options = offlineContentOptions;
            events.add("options");
        }

        @Override
        public void onDrmLicenseUpdated(SourceItem sourceItem) {
            events.add("license");
        }

        @Override
        public void onDrmLicenseRemoved(SourceItem sourceItem) {
            events.add("license removed");
        }

        @Override
        public void onSuspended(SourceItem sourceItem) {
            events.add("suspended");
        }

        @Override
        public void onResumed(SourceItem sourceItem) {
            events.add("resumed");
        }
    };

    @AfterClass
    public static void noDownloadServiceChosen() throws Exception {
        // The next process chooses its own download service
        java.lang.reflect.Field custom = Class.forName("com.bitmovin.player.offline.OfflineSettings").getDeclaredField("customServiceClass");
        // setAccessible allows writing the field through reflection whatever its declared access.
        custom.setAccessible(true);
        // The null target is ignored for a static field; the second null clears the stored class.
        custom.set(null, null);
    }

    @Before
    public void selectAppService() {
        // Every test starts with AppDownloadService chosen, and
        // anotherDownloadServiceClassIsRefused depends on this choice already being set.
        OfflineContentManager.setDownloadServiceClass(AppDownloadService.class);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, each advancing the paused main looper by 10 ms and sleeping 10 ms
        // of real time so that background download threads can run; in total this is about 10 s of
        // real sleep before the assertion reports the events seen.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out after " + events, condition.getAsBoolean());
    }

    private OfflineContentManager manager(SourceItem item) {
        // The same folder and the id "42" point a new manager at the same stored content; the DRM
        // test finds the licence under "42/license" in the folder root.
        return OfflineContentManager.getOfflineContentManager(item, folder.getRoot().getPath(), "42", listener, context);
    }

    private OfflineContentOptions options(OfflineContentManager manager) throws InterruptedException {
        // Cleared first so the wait returns only for options delivered after this getOptions call,
        // not for options left from an earlier call.
        options = null;
        manager.getOptions();
        waitFor(() -> options != null);
        return options;
    }

    /** Marks the first video and the first audio entry for download and waits for the download to complete. */
    private OfflineContentOptions download(OfflineContentManager manager) throws Exception {
        OfflineContentOptions available = options(manager);
        available.getVideoOptions().get(0).setAction(OfflineOptionEntryAction.DOWNLOAD);
        available.getAudioOptions().get(0).setAction(OfflineOptionEntryAction.DOWNLOAD);
        manager.process(available);
        waitFor(() -> events.contains("completed"));
        // The options field now holds what onCompleted passed, because that callback overwrites
        // the options from onOptionsAvailable.
        return options;
    }

    private static byte[] readOffline(File cacheDirectory, String uri) throws Exception {
        // A fresh SimpleCache is opened over the item's directory, so the bytes come only from
        // what the download stored there.
        CacheDataSource source = new CacheDataSource.Factory().setCache(new SimpleCache(cacheDirectory)).createDataSource();
        source.open(new DataSpec(Uri.parse(uri)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096 bytes at a time until the source returns -1 at end of input.
        for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, read);
        }
        source.close();
        return out.toByteArray();
    }

    private static OfflineOptionEntryState[] states(List<? extends OfflineOptionEntry> entries) {
        List<OfflineOptionEntryState> states = new ArrayList<>();
        // The states stay in list order, so assertArrayEquals compares them entry by entry with
        // the expected order.
        for (OfflineOptionEntry entry : entries) states.add(entry.getState());
        return states.toArray(new OfflineOptionEntryState[0]);
    }

    @Test
    public void downloadsTheChosenTracksToStorageAndTheOfflineItemPlaysThem() throws Exception {
        SourceItem item = new SourceItem(MEDIA + "nightfall-trailer/manifest.mpd");
        OfflineContentManager manager = manager(item);

        OfflineContentOptions completed = download(manager);

        // Exactly one options, one progress and one completed event, in that order, with no
        // licence event because the item has no DRM configuration.
        assertEquals(List.of("options", "progress", "completed"), events);
        // The last report must be 100 within 0.01, and the loop that follows checks that no report
        // goes down.
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("progress goes up: " + progress, progress.get(i) >= progress.get(i - 1));
        }
        // Of the two video entries, only the first (the one marked in download) is stored.
        assertArrayEquals(new OfflineOptionEntryState[] {OfflineOptionEntryState.DOWNLOADED, OfflineOptionEntryState.NOT_DOWNLOADED},
                states(completed.getVideoOptions()));
        assertArrayEquals(new OfflineOptionEntryState[] {OfflineOptionEntryState.DOWNLOADED}, states(completed.getAudioOptions()));

        // The app's service subclass is the one started, and it runs in the foreground.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(AppDownloadService.class.getName(), started.getComponent().getClassName());
        // The service is built with the intent that was actually started; startCommand(0, 1)
        // passes flags 0 and start id 1.
        AppDownloadService service = Robolectric.buildService(AppDownloadService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The stored copy is read from the offline item's cache alone.
        OfflineSourceItem offlineItem = manager.getOfflineSourceItem();
        byte[] video = readOffline(offlineItem.getCacheDirectory(), MEDIA + "nightfall-trailer/video-360.mp4");
        assertTrue(video.length > 0);
        // The used storage covers at least the video bytes read back, since it also holds the
        // audio and whatever else was stored.
        assertTrue(manager.getUsedStorage() >= video.length);
        // No DRM configuration was added, so the offline item carries no DRM id.
        assertNull(offlineItem.getDrmId());
        manager.release();
    }

    @Test
    public void optionsListTheManifestsVideoAudioAndTextTracks() throws Exception {
        OfflineContentOptions available = options(manager(new SourceItem(MEDIA + "nightfall/manifest.mpd")));

        assertEquals(3, available.getVideoOptions().size());
        // Index 1 of the three video entries is the 720-line entry.
        assertEquals(720, available.getVideoOptions().get(1).getHeight());
        assertEquals(2, available.getAudioOptions().size());
        assertEquals("de", available.getAudioOptions().get(0).getLanguage());
        assertEquals("text/vtt", available.getTextOptions().get(1).getMimeType());
        assertEquals(2, available.getTextOptions().size());
        // Nothing is stored in this fresh folder, so every audio entry starts as NOT_DOWNLOADED.
        assertArrayEquals(new OfflineOptionEntryState[] {OfflineOptionEntryState.NOT_DOWNLOADED,
                OfflineOptionEntryState.NOT_DOWNLOADED}, states(available.getAudioOptions()));
    }

    @Test
    public void aSuspendedManagerDownloadsOnlyAfterResume() throws Exception {
        OfflineContentManager manager = manager(new SourceItem(MEDIA + "nightfall-trailer/manifest.mpd"));
        OfflineContentOptions available = options(manager);
        available.getVideoOptions().get(1).setAction(OfflineOptionEntryAction.DOWNLOAD);

        // Suspended before process, so the queued download must not start.
        manager.suspend();
        manager.process(available);
        waitFor(() -> events.contains("suspended"));
        // Gives a download 300 ms of real time plus a looper pass to prove that nothing completes
        // while the manager is suspended.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("completed"));

        manager.resume();
        waitFor(() -> events.contains("completed"));
        // Progress is filtered out because its single entry may land before or after "resumed";
        // the other events must keep this order.
        assertEquals(List.of("options", "suspended", "resumed", "completed"), events.subList(0, events.size()).stream()
                .filter(event -> !event.equals("progress")).collect(java.util.stream.Collectors.toList()));
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
    }

    @Test
    public void deleteAllRemovesTheDownloadedFiles() throws Exception {
        OfflineContentManager manager = manager(new SourceItem(MEDIA + "nightfall-trailer/manifest.mpd"));
        download(manager);
        // Taken while the download is still present, so the later check can show that the size
        // went down.
        long used = manager.getUsedStorage();

        manager.deleteAll();

        File cache = manager.getOfflineSourceItem().getCacheDirectory();
        // Each check opens a new SimpleCache over the directory and waits until no key ends in
        // ".mp4", meaning every media file is gone.
        waitFor(() -> new SimpleCache(cache).getKeys().stream().noneMatch(key -> key.endsWith(".mp4")));
        assertTrue(manager.getUsedStorage() < used);
        // the deletion is reported complete once its last removal is done, not after the first
        waitFor(() -> events.size() == 4);
        // The events are options, progress, completed for the download, and then a second
        // completed for the deletion at index 3.
        assertEquals("completed", events.get(3));
        assertArrayEquals(new OfflineOptionEntryState[] {OfflineOptionEntryState.NOT_DOWNLOADED, OfflineOptionEntryState.NOT_DOWNLOADED},
                states(options.getVideoOptions()));
        assertArrayEquals(new OfflineOptionEntryState[] {OfflineOptionEntryState.NOT_DOWNLOADED}, states(options.getAudioOptions()));
        // A new manager on the same folder reads the stored state from disk and also sees nothing
        // as downloaded.
        OfflineContentOptions after = options(manager(new SourceItem(MEDIA + "nightfall-trailer/manifest.mpd")));
        assertArrayEquals(new OfflineOptionEntryState[] {OfflineOptionEntryState.NOT_DOWNLOADED, OfflineOptionEntryState.NOT_DOWNLOADED},
                states(after.getVideoOptions()));
    }

    @Test
    public void protectedContentGetsOneLicenseThatMustNotHaveExpired() throws Exception {
        SourceItem item = new SourceItem(MEDIA + "nightfall-trailer/manifest.mpd");
        item.addDRMConfiguration(new WidevineConfiguration("http://localhost:18480/license/widevine/nightfall-trailer"));
        OfflineContentManager manager = manager(item);

        download(manager);
        // The licence event may follow "completed", so the test waits for it on its own.
        waitFor(() -> events.contains("license"));

        assertNotNull(manager.getOfflineSourceItem().getDrmId());
        DrmLicenseInformation information = manager.getRemainingOfflineLicenseDuration();
        // The licence must last more than 47 hours in seconds, that is more than 169200.
        assertTrue(information.getLicenseDuration() > 47 * 3600);

        File license = new File(folder.getRoot(), "42/license");
        // Overwriting the stored licence with this expiry makes getOfflineSourceItem throw,
        // because the manager treats that licence as expired.
        Files.write(license.toPath(), "kid=42\nexpires=1000\n".getBytes());
        assertThrows(DrmLicenseKeyExpiredException.class, manager::getOfflineSourceItem);

        manager.releaseLicense();
        waitFor(() -> events.contains("license removed"));
        assertFalse(license.exists());

        // Opened again, the finished download is reported, and its licence fetched, no second time.
        manager.release();
        // Cleared so that the wait for 100 can only be met by the report made when the manager is
        // reopened.
        progress.clear();
        options(manager(item));
        waitFor(() -> progress.contains(100f));
        shadowOf(Looper.getMainLooper()).idle();
        // The reopened manager adds only a second "options"; there is no further completed or
        // licence event, and its progress is invisible here because "progress" was already
        // recorded.
        assertEquals(List.of("options", "progress", "completed", "license", "license removed", "options"), events);
    }

    @Test
    public void anotherDownloadServiceClassIsRefused() {
        // A different service class is refused once AppDownloadService has been chosen in @Before.
        assertThrows(IllegalArgumentException.class, () -> OfflineContentManager.setDownloadServiceClass(BitmovinDownloadService.class));
    }
}
