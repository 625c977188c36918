/*
 * Plays the nightfall DASH manifest from the back end with a pre-roll ad whose tag URL points at a
 * local ad server, and checks the order of the player's ad events. startServers brings up the back
 * end and an ad server that serves the VAST document at /vast.xml before any test runs;
 * stopServers shuts both down after all tests. Each test goes through playWithPreRoll, which
 * configures the ad, records event names, loads the source, waits for ready and starts playback.
 * One test expects the full break sequence followed by content; the other points at a path the ad
 * server does not hold and expects an ad error, with the content still playing.
 */
package com.bitmovin.player;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackEnd;

import com.bitmovin.player.api.event.listener.OnAdBreakFinishedListener;
import com.bitmovin.player.api.event.listener.OnAdBreakStartedListener;
import com.bitmovin.player.api.event.listener.OnAdErrorListener;
import com.bitmovin.player.api.event.listener.OnAdFinishedListener;
import com.bitmovin.player.api.event.listener.OnAdStartedListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.advertising.AdItem;
import com.bitmovin.player.config.advertising.AdSource;
import com.bitmovin.player.config.advertising.AdSourceType;
import com.bitmovin.player.config.advertising.AdvertisingConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.exoplayer.PlayerTestSupport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmovinPlayerAdsTest {
    private static final String NIGHTFALL = "http://localhost:18480/media/nightfall/manifest.mpd";
    /**
     * A single inline linear ad with a two-second duration, served as the body of /vast.xml.
     */
    private static final String VAST = "<VAST version=\"3.0\"><Ad id=\"pre-1\"><InLine><AdTitle>Pre-roll</AdTitle><Creatives><Creative>"
            + "<Linear><Duration>00:00:02</Duration><MediaFiles><MediaFile type=\"video/mp4\"><![CDATA[http://localhost/ad.mp4]]>"
            + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    private static BackEnd backEnd;
    private static PlayerTestSupport.Server adServer;

    @BeforeClass
    public static void startServers() throws Exception {
        backEnd = BackEnd.start();
        adServer = new PlayerTestSupport.Server();
        adServer.files.put("/vast.xml", VAST);
    }

    @AfterClass
    public static void stopServers() {
        adServer.stop();
        backEnd.stop();
    }

    @Test
    public void playsAPreRollFromTheScheduleThenTheContent() throws Exception {
        // Listeners append to this list while waitFor reads it from the test thread, so a
        // copy-on-write list is used.
        List<String> events = new CopyOnWriteArrayList<>();
        BitmovinPlayer player = playWithPreRoll(adServer.url("/vast.xml"), events);

        waitFor(() -> events.contains("breakFinished"));
        // The exact list shows that ready came before the break, that the break completed in
        // order, and that no adError was recorded.
        assertEquals(List.of("ready", "breakStarted", "adStarted", "adFinished", "breakFinished"), events);
        // Content is checked only after the break: isAd being false while the time passes half a
        // second shows the content itself advanced.
        waitFor(() -> !player.isAd() && player.isPlaying() && player.getCurrentTime() > 0.5);
        player.destroy();
    }

    @Test
    public void anUnloadableAdTagGivesAnAdErrorAndTheContentPlays() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        BitmovinPlayer player = playWithPreRoll(adServer.url("/missing.xml"), events);

        waitFor(() -> events.contains("adError"));
        waitFor(() -> player.isPlaying() && player.getCurrentTime() > 0.5);
        assertFalse(player.isAd());
        // The absence of adStarted means no ad creative began before playback fell back to
        // content.
        assertFalse(events.contains("adStarted"));
        player.destroy();
    }

    private static BitmovinPlayer playWithPreRoll(String adTag, List<String> events) throws Exception {
        PlayerConfiguration configuration = BitmovinPlayerTest.appConfiguration();
        // A single AdItem at position "pre" makes this a pre-roll, using an IMA source for the
        // given tag.
        configuration.setAdvertisingConfiguration(
                new AdvertisingConfiguration(new AdItem("pre", new AdSource(AdSourceType.IMA, adTag))));
        BitmovinPlayer player = new BitmovinPlayer(RuntimeEnvironment.getApplication(), configuration);
        player.addEventListener((OnReadyListener) e -> events.add("ready"));
        player.addEventListener((OnAdBreakStartedListener) e -> events.add("breakStarted"));
        player.addEventListener((OnAdStartedListener) e -> events.add("adStarted"));
        player.addEventListener((OnAdFinishedListener) e -> events.add("adFinished"));
        player.addEventListener((OnAdBreakFinishedListener) e -> events.add("breakFinished"));
        player.addEventListener((OnAdErrorListener) e -> events.add("adError"));
        player.load(new SourceItem(NIGHTFALL));
        // Play is requested only once ready has arrived, so the ad break starts from a loaded
        // source.
        waitFor(() -> events.contains("ready"));
        player.play();
        return player;
    }
}
