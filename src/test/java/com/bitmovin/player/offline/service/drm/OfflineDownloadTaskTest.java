/*
 * Runs OfflineDownloadTask directly on the test thread against a back end that is started and
 * stopped around each test. setUp builds an OfflineContent with a DRM configuration under a new
 * temp directory and writes one track-state line, so the task finds stored track states. run
 * builds a task for one stream key, records the result of each run as one string in results, and
 * reads results by index, one index per run. license returns the stored licence text, or null when
 * the file is absent, so tests can see a fetch, a renewal or a removal.
 */
package com.bitmovin.player.offline.service.drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.OfflineContent;
import com.bitmovin.player.offline.OfflineFiles;
import com.google.android.exoplayer2.offline.StreamKey;

import backend.BackEnd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline license task over the back end's licence server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTaskTest {
    /**
     * Media and licence URLs are built from the back end's port, so they follow any change to
     * BackEnd.PORT.
     */
    private static final String BASE = "http://localhost:" + BackEnd.PORT + "/";

    private BackEnd backEnd;
    private OfflineContent content;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backEnd = BackEnd.start();
        SourceItem item = new SourceItem(BASE + "media/nightfall/manifest.mpd");
        item.addDRMConfiguration(new WidevineConfiguration(BASE + "license/widevine/nightfall"));
        // "nightfall" is the content id that every callback reports first in its result string.
        content = new OfflineContent(item, Files.createTempDirectory("offline").toString(), "nightfall");
        File trackStates = new File(OfflineFiles.INSTANCE.trackStateFile(content));
        // The track-state file lies under the temp directory, and its parent folders must exist
        // before it is written.
        trackStates.getParentFile().mkdirs();
        Files.write(trackStates.toPath(), "0.0.1\t3\n".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        backEnd.stop();
    }

    private void run() {
        OfflineDownloadTask task = new OfflineDownloadTask(content, "test", true,
                Collections.singletonList(new StreamKey(0, 0, 1)));
        task.setListener(new OfflineDownloadTask.Callback() {
            @Override
            public void onComplete(String contentId, boolean hasActiveAsset) {
                results.add(contentId + " " + hasActiveAsset);
            }

            @Override
            public void onFailure(String contentId, Exception exception) {
                results.add(contentId + " failed: " + exception);
            }
        });
        // run is synchronous, so the callback has added its entry to results when it returns.
        task.run();
    }

    private String license() throws Exception {
        File file = OfflineFiles.INSTANCE.contentFile(content);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    @Test
    public void fetchesALicenseForTheFirstStreamKeysFormatThenRenewsItAndClearsItWithoutTrackStates() throws Exception {
        run();
        assertEquals("nightfall true", results.get(0));
        assertTrue(license(), license().startsWith("kid=video-720\nexpires="));

        // A stored license is renewed for its own key and replaces the stored one.
        Files.write(OfflineFiles.INSTANCE.contentFile(content).toPath(),
                ("kid=video-720\nexpires=" + (System.currentTimeMillis() + 1000)).getBytes(StandardCharsets.UTF_8));
        run();
        assertEquals("nightfall true", results.get(1));
        // The 8 characters of "expires=" are skipped, and the rest is parsed as the expiry value.
        long expiry = Long.parseLong(license().substring(license().indexOf("expires=") + 8).trim());
        // The renewed expiry must be more than an hour (3600000 ms) past now, whereas the stored
        // one was only a second ahead.
        assertTrue(expiry > System.currentTimeMillis() + 3600_000);

        // Without stored track states the license goes, and the task tells that there was one.
        new File(OfflineFiles.INSTANCE.trackStateFile(content)).delete();
        run();
        assertEquals("nightfall true", results.get(2));
        // With the track states gone, the task deletes the stored licence and still reports true.
        assertNull(license());
    }

    @Test
    public void aLicenseThatNamesNoExpiryIsLeftAsItIs() throws Exception {
        // The stored text has no expires line at all.
        byte[] unvalidated = "kid=video-720".getBytes(StandardCharsets.UTF_8);
        File file = OfflineFiles.INSTANCE.contentFile(content);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), unvalidated);

        run();

        // The task reports false, does not fail, and leaves the stored bytes unchanged.
        assertEquals("nightfall false", results.get(0));
        assertArrayEquals(unvalidated, Files.readAllBytes(file.toPath()));
        assertFalse(results.get(0).contains("failed"));
    }
}
