/*
 * Tests BitmovinMediaSourceFactory for DASH sources, progressive sources with side-loaded
 * subtitles, offline items read from their own cache, sharing of DRM session managers, and items
 * without a type. create builds a source from an item; prepare runs prepareSource and polls until
 * the first timeline arrives, rethrowing any load error; tracks creates the period for index 0 and
 * reads its track groups. Emitter listeners collect DownloadFinishedEvent and WarningEvent so
 * tests can check manifest downloads and warnings. A back end is started for each test.
 */
package com.bitmovin.player.source;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.DrmSessionManagerCache;
import com.bitmovin.player.api.event.data.DownloadFinishedEvent;
import com.bitmovin.player.api.event.data.WarningEvent;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.DASHSource;
import com.bitmovin.player.config.media.MediaSourceType;
import com.bitmovin.player.config.media.ProgressiveSource;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.service.PlayerConfigService;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.core.deficiency.DeficiencyManager;
import com.bitmovin.player.core.timeline.TimelineControllerImpl;
import com.bitmovin.player.event.PlayerEventListener;
import com.bitmovin.player.events.bus.EventDispatcher;
import com.bitmovin.player.events.bus.EventEmitter;
import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter;
import com.bitmovin.player.exoplayer.source.chunk.ChunkScheduleImpl;
import com.bitmovin.player.offline.OfflineSourceItem;
import com.bitmovin.player.offline.download.OfflineCacheFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.HttpFetcher;
import com.google.android.exoplayer2.upstream.cache.Cache;

import android.net.Uri;

import backend.BackEnd;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Media sources per stream kind, built by the factory and prepared in the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BitmovinMediaSourceFactoryTest {
    private static final String BASE = "http://localhost:" + BackEnd.PORT + "/media/";
    private static final String NIGHTFALL = BASE + "nightfall/manifest.mpd";

    private final EventEmitter emitter = new EventDispatcher(new Handler(Looper.getMainLooper()));
    private final List<WarningEvent> warnings = new ArrayList<>();
    private final List<DownloadFinishedEvent> downloads = new ArrayList<>();
    private BackEnd backEnd;
    /**
     * One cache instance is passed to the factory and read directly by the DRM test, so the test
     * sees which configurations got a stored session manager.
     */
    private final DrmSessionManagerCache drmSessionManagerCache = new DrmSessionManagerCache();
    private BitmovinMediaSourceFactory factory;

    @Before
    public void setUp() throws Exception {
        backEnd = BackEnd.start();
        emitter.start();
        emitter.addListener(DownloadFinishedEvent.class, (PlayerEventListener<DownloadFinishedEvent>) downloads::add);
        emitter.addListener(WarningEvent.class, (PlayerEventListener<WarningEvent>) warnings::add);
        PlayerConfigService config = new PlayerConfigService(RuntimeEnvironment.getApplication(), emitter);
        config.setPlayerConfiguration(new PlayerConfiguration());
        Handler main = new Handler(Looper.getMainLooper());
        factory = new BitmovinMediaSourceFactory(RuntimeEnvironment.getApplication(), emitter, config,
                new DeficiencyManager(RuntimeEnvironment.getApplication(), emitter),
                new ChunkScheduleImpl(new TimelineControllerImpl(emitter, config)), drmSessionManagerCache, main);
    }

    @After
    public void tearDown() {
        backEnd.stop();
    }

    private MediaSource create(SourceItem item) throws Exception {
        // Each source gets a new bandwidth meter and loader factory.
        return factory.createMediaSource(item, new BandwidthMeter(), new CompositeLoaderFactory(false));
    }

    /** Prepares the source as the engine does and returns its first timeline. */
    private static Timeline prepare(MediaSource source) throws Exception {
        Timeline[] timeline = new Timeline[1];
        // The listener keeps the timeline it receives in a one-element array so the lambda can
        // write it.
        source.prepareSource((s, t) -> timeline[0] = t, null);
        waitFor(() -> {
            try {
                // Throws load errors at once as an AssertionError, so the wait fails with the
                // cause instead of timing out.
                source.maybeThrowSourceInfoRefreshError();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return timeline[0] != null;
        });
        return timeline[0];
    }

    private static TrackGroupArray tracks(MediaSource source) {
        // The track groups come from a period created at start position 0 for period uid 0.
        return source.createPeriod(new MediaSource.MediaPeriodId(0), new com.google.android.exoplayer2.upstream.Allocator() {}, 0)
                .getTrackGroups();
    }

    @Test
    public void dashSourceReportsTheManifestsDurationAndTracksAndItsManifestDownload() throws Exception {
        SourceItem item = new SourceItem(new DASHSource(NIGHTFALL));
        item.addDRMConfiguration(new WidevineConfiguration(BASE + "license"));

        MediaSource source = create(item);
        Timeline timeline = prepare(source);

        // 120 seconds in microseconds is 120000000.
        assertEquals(120_000_000L, timeline.getWindow(0, new Timeline.Window()).durationUs);
        TrackGroupArray groups = tracks(source);
        // Video (3 qualities), audio de and en, text de and fr.
        assertEquals(5, groups.length);
        assertEquals(3, groups.get(0).length);
        waitFor(() -> !downloads.isEmpty());
        // The manifest URL is both the cache key created and the cache key used for the manifest
        // download.
        assertEquals(NIGHTFALL, downloads.get(0).getCreatedCacheKey());
        assertEquals(NIGHTFALL, downloads.get(0).getUsedCacheKey());
        assertTrue(downloads.get(0).getBytes() > 0);
    }

    @Test
    public void progressiveSourceMergesItsSideLoadedSubtitlesAndDropsOnesWithoutAKnownFormat() throws Exception {
        SourceItem item = new SourceItem(new ProgressiveSource(BASE + "nightfall/video-720.mp4"));
        item.addSubtitleTrack(new SubtitleTrack(BASE + "nightfall/text-de.vtt", null, "Deutsch", "sub-de", false, "de"));
        // This subtitle URL has no file extension; it is dropped, and exactly one warning is
        // emitted.
        item.addSubtitleTrack(new SubtitleTrack(BASE + "nightfall/subtitles", null, "Français", "sub-fr", false, "fr"));

        MediaSource source = create(item);
        assertTrue(source instanceof MergingMediaSource);
        // The progressive side of the merged source reports an unset duration in its first
        // timeline.
        assertEquals(C.TIME_UNSET, prepare(source).getWindow(0, new Timeline.Window()).durationUs);

        TrackGroupArray groups = tracks(source);
        assertEquals(1, groups.length);
        // The only group is the German subtitle, which keeps its id and the text/vtt type.
        assertEquals("sub-de", groups.get(0).getFormat(0).id);
        assertEquals("text/vtt", groups.get(0).getFormat(0).sampleMimeType);
        waitFor(() -> !warnings.isEmpty());
        assertEquals(1, warnings.size());
        // There is one warning, with code 5002.
        assertEquals(5002, warnings.get(0).getCode());
    }

    @Test
    public void anOfflineItemReadsItsManifestFromItsCacheAndKeepsOnlyItsDownloadedTracks() throws Exception {
        // A manifest that only the cache holds: the back end does not serve this URL.
        String url = BASE + "offline-only/manifest.mpd";
        File dir = Files.createTempDirectory("offline-cache").toFile();
        Cache cache = OfflineCacheFactory.create(dir);
        // The fetched manifest is written into a cache file and committed under the URL that the
        // back end does not serve.
        File file = cache.startFile(url);
        Files.write(file.toPath(), HttpFetcher.fetch(Uri.parse(NIGHTFALL)));
        cache.commitFile(url, file);
        File trackStates = new File(dir, "tracks");
        // The track-state file sits next to the cache and is handed to the offline item.
        Files.write(trackStates.toPath(), "0.0.1\t3\n0.1.0\t3\n0.2.0\t2\n".getBytes());

        MediaSource source = create(new OfflineSourceItem(new DASHSource(url), null, dir, trackStates, false));

        assertEquals(120_000_000L, prepare(source).getWindow(0, new Timeline.Window()).durationUs);
        TrackGroupArray groups = tracks(source);
        // Only two groups survive: video with a single track, and the German audio.
        assertEquals(2, groups.length);
        assertEquals(1, groups.get(0).length);
        assertEquals("de", groups.get(1).getFormat(0).language);
    }

    @Test
    public void drmSessionsKeptAliveAreSharedByTheItemsOfTheirFirstConfiguration() throws Exception {
        WidevineConfiguration kept = new WidevineConfiguration(BASE + "license");
        kept.setKeepDrmSessionsAlive(true);
        WidevineConfiguration other = new WidevineConfiguration(BASE + "license");
        SourceItem first = new SourceItem(new DASHSource(NIGHTFALL));
        first.addDRMConfiguration(kept);
        SourceItem second = new SourceItem(new DASHSource(NIGHTFALL));
        second.addDRMConfiguration(kept);
        SourceItem third = new SourceItem(new DASHSource(NIGHTFALL));
        third.addDRMConfiguration(other);

        // The first item puts the session manager for the kept configuration into the cache.
        create(first);
        Object shared = drmSessionManagerCache.get(kept);
        create(second);
        create(third);

        assertTrue(shared != null);
        // The second item reuses the same instance, compared by identity.
        assertTrue(shared == drmSessionManagerCache.get(kept));
        // The configuration that is not kept alive never gets a cache entry.
        assertTrue(drmSessionManagerCache.get(other) == null);
    }

    @Test
    public void anItemWithoutTypeIsRefused() throws Exception {
        // An anonymous subclass returns a null type, so the factory must refuse the item with
        // IllegalArgumentException.
        SourceItem untyped = new SourceItem(BASE + "nightfall/video-720.mp4") {
            @Override
            public MediaSourceType getType() {
                return null;
            }
        };
        try {
            create(untyped);
            fail();
        } catch (IllegalArgumentException expected) {
            // No source is made for an item of unknown type.
        }
    }
}
