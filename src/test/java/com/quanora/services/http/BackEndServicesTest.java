/*
 * Runs the HTTP service classes end to end against the local back end started by BackEndRule. It
 * covers stream and download lookups, watch tracking across two devices, subtitle preferences, the
 * older stream service, carrier billing and credential handling. Every request reports through an
 * AsyncHttpResponseHandler, so call wraps one. waitFor then drains the main looper between short
 * sleeps until the handler has stored a body or a failure line. Result objects are parsed from
 * that body, and their fields are asserted against the fixtures the back end serves.
 */
package com.quanora.services.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quanora.Utils.ContentType;
import com.quanora.Utils.StreamUrl;
import com.quanora.Utils.StreamUrlType;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import com.sun.net.httpserver.HttpServer;

import backend.BackEnd;
import backend.BackEndRule;
import cz.msebera.android.httpclient.Header;

/** Each service job through the services' own code against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackEndServicesTest {
    private static final String MEDIA = "http://localhost:18480/media/";
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final BackEndRule backEnd = new BackEndRule();

    /**
     * Polls at most 1000 times with a 10 ms sleep, roughly 10 s. Each round idles the main looper
     * so callbacks posted there can run, and the final assert reports a timeout if the condition
     * never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String call(Consumer<AsyncHttpResponseHandler> request) throws InterruptedException {
        // A one-element array lets the anonymous handler store a result this method can return. A
        // failure becomes text starting with "failed", so callers get an answer instead of waiting
        // forever.
        String[] body = new String[1];
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                body[0] = new String(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                body[0] = "failed " + statusCode;
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }

    /**
     * Device id, partner and language are fixed. The first argument is read as a token in app mode
     * and as a channel number otherwise; the second test uses both.
     */
    private SkyStreamObject stream(String tokenOrChannel, boolean isInApp) throws Exception {
        return new SkyStreamObject(call(h -> SkyService.GetStreamUri(context, tokenOrChannel, "uuid-1", "SKY", false, isInApp, "de", h)));
    }

    @Test
    public void streamByTokenNamesTheTitlesMediaLicenceAndNextEpisode() throws Exception {
        SkyStreamObject stream = stream("episode-harbour-1", true);

        assertEquals("SUCCESS", stream.returnCode);
        StreamUrl main = stream.getMainStream();
        // The manifest, licence URL and next-episode token all come from the harbour-1 fixture.
        // The licence expiry must lie after the moment the test runs.
        assertEquals(MEDIA + "harbour-1/manifest.mpd", main.url);
        assertEquals("http://localhost:18480/license/widevine/harbour-1", main.licenseUrl);
        assertTrue(main.licenseExpirationDate.after(new Date()));
        assertEquals(StreamUrlType.CAST, stream.getCastStream().streamUrlType);
        assertEquals("episode-harbour-2", stream.nextStream.url);
        assertEquals(4711, stream.cstId);
        assertEquals("The Crossing", stream.streamSubtitle);
    }

    @Test
    public void streamByChannelIsLiveAndUnknownTokensAreRefused() throws Exception {
        // Outside app mode, 31 is taken as a channel and resolves to a live sport stream.
        SkyStreamObject live = stream("31", false);
        assertEquals(ContentType.SPORT, live.contentType);
        assertTrue(live.youboraParams.IsLive);
        assertEquals(MEDIA + "arena/manifest.mpd", live.getMainStream().url);

        // Unknown tokens and channels are refused through the return code, not an HTTP failure. An
        // unknown token's download response parses to an object without stream URLs.
        assertEquals("TOKEN_NOT_FOUND", stream("no-such-token", true).returnCode);
        assertEquals("CHANNEL_NOT_FOUND", stream("99", false).returnCode);
        SkyDownloadObject unknown = new SkyDownloadObject(call(h -> SkyService.GetDownloadUri(context, "no-such-token", "uuid-1", "SKY", false, "de", h)));
        assertNull(unknown.streamUrls);
    }

    @Test
    public void downloadDescriptorCarriesTheEpisodeAndItsOfflineStream() throws Exception {
        SkyDownloadObject download = new SkyDownloadObject(call(h -> SkyService.GetDownloadUri(context, "episode-harbour-1", "uuid-1", "SKY", false, "de", h)));

        // The episode, its series and the next episode come back as ids, and the first stream is
        // the offline kind pointing at the same manifest.
        assertEquals(2301, download.idMovie);
        assertEquals(2300, download.idSerie);
        assertEquals(2302, download.nextEpisodeId);
        assertEquals(StreamUrlType.D2GO, download.streamUrls.get(0).streamUrlType);
        assertEquals(MEDIA + "harbour-1/manifest.mpd", download.streamUrls.get(0).url);
        assertTrue(download.streamUrls.get(0).licenseExpirationDate.after(new Date()));
    }

    @Test
    public void watchTrackingKeepsThePositionAndKillsTheOlderDevice() throws Exception {
        // The tracking descriptor comes from the stream response, and each WatchTracking resolves
        // its IP asynchronously before Start. Clearing the phone's IP before Update lets the test
        // wait until the update's answer sets it again. This guarantees 90000 is stored before the
        // tablet reads its starting position.
        String tracking = stream("movie-nightfall", true).watchTracking;
        WatchTracking phone = new WatchTracking(context, tracking, "phone");
        waitFor(() -> phone.GetIp() != null);
        phone.Start(60000, 120000);
        waitFor(phone::GetDoUpdate);
        phone.SetIp(null);
        phone.Update(90000);
        waitFor(() -> phone.GetIp() != null);

        WatchTracking tablet = new WatchTracking(context, tracking, "tablet");
        waitFor(() -> tablet.GetIp() != null);
        assertEquals(90000, tablet.GetCurrentPosition());
        tablet.Start(90000, 120000);
        waitFor(tablet::GetDoUpdate);

        // Once the tablet has started on the same title, the phone's next update is answered with
        // a kill and a reason, and the phone stops updating.
        phone.Update(95000);
        waitFor(phone::GetKillPlayer);
        assertFalse(phone.GetDoUpdate());
        assertFalse(phone.GetKillPlayerReason().isEmpty());

        // Stopping the tablet at 100000 stores that position, which then shows up in the watch
        // tracking of a fresh stream lookup.
        tablet.Stop(100000);
        waitFor(() -> !tablet.GetDoUpdate());
        assertEquals(100000, new JSONObject(stream("movie-nightfall", true).watchTracking).getLong("CurrentPosition"));
    }

    @Test
    public void subtitlePreferencesComeBackWithTheNextStreamAndLiveEventsAreCounted() throws Exception {
        // Saved subtitle size and colour are echoed back on the next stream response.
        call(h -> SkyService.SaveUserSubsPreferences(context, 4711, 2, "l", "yellow", h));
        SkyStreamObject stream = stream("movie-nightfall", true);
        assertEquals("yellow", stream.preferredSubsColor);
        assertEquals("l", stream.preferredSubsSize);

        // The back end's fixtures hold exactly one live sport event.
        assertEquals(1, new JSONObject(call(h -> SkyService.GetNbSkySportActualLive(context, "de", h))).getInt("NbLive"));
    }

    @Test
    public void olderStreamServiceResolvesTokensAndChannels() throws Exception {
        // The older service resolves the same token and channel to the same manifests. A channel
        // comes back without a licence URL.
        HollyStreamObject movie = new HollyStreamObject(call(h -> HollyStarService.GetStreamUri(context, "episode-harbour-1", "uuid-1", "SKY", true, "de", h)));
        assertEquals("SUCCESS", movie.GetReturnCode());
        assertEquals(MEDIA + "harbour-1/manifest.mpd", movie.GetUrl());
        assertEquals("episode-harbour-2", movie.GetNextUrlToken());

        HollyStreamObject channel = new HollyStreamObject(call(h -> HollyStarService.GetChannel(context, "31", "uuid-1", "SKY", h)));
        assertEquals(MEDIA + "arena/manifest.mpd", channel.GetUrl());
        assertNull(channel.GetLicenseUrl());

        HollyStreamObject unknown = new HollyStreamObject(call(h -> HollyStarService.GetUri(context, "no-such-token", "uuid-1", true, "SKY", h)));
        assertEquals("TOKEN_NOT_FOUND", unknown.GetReturnCode());
    }

    @Test
    public void carrierBillingIsNotAvailable() throws Exception {
        // Billing speaks HTTPS on the back end's billing port, so the default socket factory is
        // replaced with the back end's billing client factory before the service starts.
        HttpsURLConnection.setDefaultSSLSocketFactory(backEnd.server.billingClientSocketFactory());
        SwisscomService billing = new SwisscomService("session-1", "localhost:" + BackEnd.BILLING_PORT);
        // the billing calls, which may poll for long, neither wait for nor hold up the app's other AsyncTasks
        CountDownLatch otherTask = new CountDownLatch(1);
        // Keeps an AsyncTask worker blocked on the latch until billing reaches the availability
        // call. AsyncTask.execute queues on the serial executor, so billing run there would never
        // proceed and the wait below would time out.
        AsyncTask.execute(() -> {
            try {
                otherTask.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            billing.init();
            waitFor(() -> backEnd.server.billingLog.contains("403 /carrierbilling/availability/STT01"));
        } finally {
            // Counting down in finally releases the blocked task even when the wait fails.
            otherTask.countDown();
        }
        // The pause gives any further billing request time to reach the log. The log must then
        // hold only the bootstrap and the refused availability call, and no billing identifier may
        // be set.
        Thread.sleep(200);
        assertEquals("200 /account/bootstrap", backEnd.server.billingLog.get(0));
        assertEquals(2, backEnd.server.billingLog.size());
        assertNull(billing.anonymousBillingIdentifier);
    }

    @Test
    public void stagingCredentialsAnswerOnlyAStagingCallsChallenge() throws Exception {
        // Written from the server's handler thread and read by the test thread, hence a concurrent
        // list.
        List<String> authorized = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Unauthenticated requests get 401 with a Basic challenge; requests with an Authorization
        // header get 200 and {}, and their paths are recorded.
        server.createContext("/", exchange -> {
            boolean signedIn = exchange.getRequestHeaders().containsKey("Authorization");
            if (signedIn) {
                authorized.add(exchange.getRequestURI().getPath());
            } else {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"api\"");
            }
            // A content length of 2 matches the two bytes of {} written next.
            exchange.sendResponseHeaders(signedIn ? 200 : 401, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String address = server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            // The staging path, requested by host name, must be retried with credentials and
            // succeed.
            assertEquals("{}", call(h -> WebService.get("http://localhost:" + server.getAddress().getPort() + "/staging/api/Stream/x", null, h)));
            // The non-staging path, requested by numeric loopback address, must not be retried
            // with credentials, so its 401 comes back as a failure. Only the staging path may be
            // recorded.
            assertTrue(call(h -> WebService.get("http://" + address + "/api/Stream/x", null, h)).startsWith("failed"));
            assertEquals(List.of("/staging/api/Stream/x"), authorized);
        } finally {
            server.stop(0);
        }
    }
}
