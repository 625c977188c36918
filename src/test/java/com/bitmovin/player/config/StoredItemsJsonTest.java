/*
 * Stores source items and offline download options in SharedPreferences as Gson JSON strings and
 * reads them back. The checks cover nested tracks, posters and DRM configurations, which must keep
 * both their subtypes and their values. storeAndReadBack is the shared path: serialise, commit
 * under one key, read the string back, then deserialise into the requested class. Two further
 * tests need no storage: one covers how SourceItem picks its media type from the URL, the other
 * which actions an offline option accepts in each download state.
 */
package com.bitmovin.player.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.bitmovin.player.IllegalOperationException;
import com.bitmovin.player.config.drm.ClearKeyConfiguration;
import com.bitmovin.player.config.drm.DRMSystems;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.MediaSourceType;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.MediaTrackRole;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.TextOfflineOptionEntry;
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The download list keeps source items and offline options as JSON in the shared preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredItemsJsonTest {
    /**
     * A single Gson instance serves both directions, so the same reflective field mapping writes
     * and reads.
     */
    private final Gson gson = new Gson();
    /**
     * Mode 0 is the private mode; Robolectric backs the file with the test application.
     */
    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("downloads", 0);

    /**
     * Every call overwrites the same item key, so each test reads only what it last stored. The
     * result is a new object built from the JSON, not the value passed in.
     */
    private <T> T storeAndReadBack(Object value, Class<T> type) {
        // commit finishes the write before it returns, so the string is in place for the read that
        // follows.
        preferences.edit().putString("item", gson.toJson(value)).commit();
        // The null default would reach Gson only if nothing was stored, and fromJson of a null
        // string gives null.
        return gson.fromJson(preferences.getString("item", null), type);
    }

    @Test
    public void aSourceItemReadsBackWholeWithItsDrmConfigurations() {
        // The query string is part of the stored URL and must come back unchanged; the .mpd path
        // is what makes this item DASH.
        SourceItem item = new SourceItem("https://cdn.test/movie/manifest.mpd?token=1");
        item.setTitle("Movie");
        // The second argument marks the poster as persistent, which is checked after the round
        // trip.
        item.setPosterImage("https://cdn.test/poster.jpg", true);
        item.addSubtitleTrack(new SubtitleTrack("https://cdn.test/en.vtt", "text/vtt", "English", "en-1", true, "en",
                List.of(new MediaTrackRole("urn:mpeg:dash:role:2011", "main"))));
        WidevineConfiguration widevine = new WidevineConfiguration("https://license.test/widevine");
        widevine.setHttpHeaders(Map.of("token", "abc"));
        widevine.setPreferredSecurityLevel("L3");
        item.addDRMConfiguration(widevine);
        // Two configurations of different systems are added, so the item holds both and can return
        // each one by its UUID.
        item.addDRMConfiguration(new ClearKeyConfiguration("a2V5", "a2lk"));

        SourceItem copy = storeAndReadBack(item, SourceItem.class);

        assertEquals(MediaSourceType.DASH, copy.getType());
        assertEquals("https://cdn.test/movie/manifest.mpd?token=1", copy.getDashSource().getUrl());
        assertEquals("Movie", copy.getTitle());
        assertEquals("https://cdn.test/poster.jpg", copy.getPosterSource().getUrl());
        assertTrue(copy.isPosterPersistent());
        assertEquals("main", copy.getSubtitleTracks().get(0).getRoles().get(0).getValue());
        assertEquals(2, copy.getDrmConfigurations().size());
        // These casts prove that the JSON keeps each entry's DRM subclass; an object restored only
        // as the base class would fail with a ClassCastException.
        WidevineConfiguration widevineCopy = (WidevineConfiguration) copy.getDrmConfiguration(WidevineConfiguration.UUID);
        assertEquals("https://license.test/widevine", widevineCopy.getLicenseUrl());
        assertEquals(Map.of("token", "abc"), widevineCopy.getHttpHeaders());
        assertEquals("L3", widevineCopy.getPreferredSecurityLevel());
        ClearKeyConfiguration clearKeyCopy = (ClearKeyConfiguration) copy.getDrmConfiguration(DRMSystems.CLEARKEY_UUID);
        assertEquals("a2V5", clearKeyCopy.getEntries()[0].getKey());
    }

    @Test
    public void theSourceTypeComesFromTheUrl() {
        // Only the path decides the type: the .mpd inside the query does not turn this HLS URL
        // into DASH.
        assertEquals(MediaSourceType.HLS, new SourceItem("https://cdn.test/live.m3u8?token=a.mpd").getType());
        SourceItem smooth = new SourceItem("https://cdn.test/movie.ism/Manifest");
        assertEquals(MediaSourceType.SMOOTH, smooth.getType());
        // Each type fills its own source getter. A progressive URL goes into a list of progressive
        // sources and leaves the DASH source null.
        assertEquals("https://cdn.test/movie.ism/Manifest", smooth.getSmoothSource().getUrl());
        SourceItem progressive = new SourceItem("https://cdn.test/movie.mp4");
        assertEquals(MediaSourceType.PROGRESSIVE, progressive.getType());
        assertEquals("https://cdn.test/movie.mp4", progressive.getProgressiveSources().get(0).getUrl());
        assertNull(progressive.getDashSource());
    }

    @Test
    public void offlineOptionsReadBackWholeWithTheChosenActions() throws Exception {
        // The video entry starts as NOT_DOWNLOADED, so choosing DOWNLOAD is allowed. The text
        // entry passes a null stream key, which has to survive the JSON as absent.
        VideoOfflineOptionEntry video = new VideoOfflineOptionEntry("v1", 2, "HD", null, "video/mp4", 1280, 720, 25f,
                new StreamKey(0, 1, 2), OfflineOptionEntryState.NOT_DOWNLOADED);
        video.setAction(OfflineOptionEntryAction.DOWNLOAD);
        OfflineContentOptions options = new OfflineContentOptions(
                List.of(video),
                List.of(new AudioOfflineOptionEntry("a1", 1, "English", "en", "audio/mp4", 2, 48000,
                        new StreamKey(0, 0, 0), OfflineOptionEntryState.DOWNLOADED)),
                List.of(new TextOfflineOptionEntry("t1", 3, "Deutsch", "de", "text/vtt", null, OfflineOptionEntryState.FAILED)),
                new ThumbnailOfflineOptionEntry("thumb", new StreamKey(0, 0, 0), OfflineOptionEntryState.SUSPENDED));

        OfflineContentOptions copy = storeAndReadBack(options, OfflineContentOptions.class);

        // Comparing the two JSON strings checks every serialised field at once. The getter checks
        // after it confirm that the restored objects expose the action, stream key, sample rate
        // and thumbnail state.
        assertEquals(gson.toJson(options), gson.toJson(copy));
        assertEquals(OfflineOptionEntryAction.DOWNLOAD, copy.getVideoOptions().get(0).getAction());
        // StreamKey compares by value, so a freshly built key equals the restored one.
        assertEquals(new StreamKey(0, 1, 2), copy.getVideoOptions().get(0).getStreamKey());
        assertEquals(48000, copy.getAudioOptions().get(0).getSampleRate());
        assertEquals(OfflineOptionEntryState.SUSPENDED, copy.getThumbnailOption().getState());
    }

    @Test
    public void anOptionCannotBeDownloadedTwiceNorDeletedBeforeItsDownload() throws Exception {
        // One entry already DOWNLOADED and one NOT_DOWNLOADED cover both rejected combinations.
        VideoOfflineOptionEntry downloaded = new VideoOfflineOptionEntry("v1", 2, "HD", null, "video/mp4", 1280, 720, 25f,
                new StreamKey(0, 0, 0), OfflineOptionEntryState.DOWNLOADED);
        TextOfflineOptionEntry notDownloaded = new TextOfflineOptionEntry("t1", 3, "Deutsch", "de", "text/vtt",
                new StreamKey(0, 1, 0), OfflineOptionEntryState.NOT_DOWNLOADED);

        // Downloading a finished entry again throws IllegalOperationException, and so does
        // deleting an entry that was never downloaded.
        assertThrows(IllegalOperationException.class, () -> downloaded.setAction(OfflineOptionEntryAction.DOWNLOAD));
        assertThrows(IllegalOperationException.class, () -> notDownloaded.setAction(OfflineOptionEntryAction.DELETE));
        // After those refusals the opposite actions still succeed, so a rejected call leaves the
        // entry usable, and each accepted action becomes the entry's stored action.
        downloaded.setAction(OfflineOptionEntryAction.DELETE);
        notDownloaded.setAction(OfflineOptionEntryAction.DOWNLOAD);
        assertEquals(OfflineOptionEntryAction.DELETE, downloaded.getAction());
        assertEquals(OfflineOptionEntryAction.DOWNLOAD, notDownloaded.getAction());
    }
}
