/*
 * Gives tests a player, media sources, a polling wait and a local HTTP server. createPlayer builds
 * an ExoPlayerImpl on the main looper's handler, so callers must idle that looper for anything it
 * reports. dash and hls wrap a URL in a media source for prepareSource. waitFor advances the main
 * looper while background threads work. Server answers requests from an in-memory map, so a test
 * can serve manifests and playlists it writes itself.
 */
package com.bitmovin.player.exoplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bitmovin.player.exoplayer.bandwidth.BandwidthMeter;
import com.bitmovin.player.exoplayer.trackselection.PlayerTrackSelector;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The adapter over the engine, a small HTTP server for test playlists, and waiting on the main looper. */
public final class PlayerTestSupport {
    private PlayerTestSupport() {}

    public static ExoPlayerImpl createPlayer() {
        // Builds every component fresh on each call and posts through the main looper's handler;
        // both suppliers answer false and the last flag is false.
        return new ExoPlayerImpl(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()),
                new PlayerTrackSelector(new AdaptiveTrackSelection.Factory()), new BufferLoadControl(), new BandwidthMeter(),
                () -> false, () -> false, false);
    }

    public static MediaSource dash(String url) {
        return new DashMediaSource.Factory(new FileDataSource.Factory()).createMediaSource(MediaItem.fromUri(url));
    }

    public static MediaSource hls(String url) {
        // The HLS factory wraps the same data source factory that dash uses.
        return new HlsMediaSource.Factory(new DefaultHlsDataSourceFactory(new FileDataSource.Factory()))
                .createMediaSource(MediaItem.fromUri(url));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 rounds. Each round advances the looper clock 50 ms and sleeps 10 ms of
        // real time so background threads can post, about 25 s of looper time and 5 s of wall time
        // in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition met in the last round passes; otherwise
        // it fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Serves the bodies put into {@link #files} by path, answers a POST with "echo:" and its body; anything else is a 404. */
    public static final class Server {
        /**
         * Keys are request paths such as "/a.mpd". The map is concurrent because the server thread
         * reads it while the test thread writes.
         */
        public final Map<String, String> files = new ConcurrentHashMap<>();
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system choose a free port, so callers learn it only through url(); a
            // backlog of 0 uses the system default.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", exchange -> {
                // A POST to any path is answered with "echo:" and its body decoded as UTF-8. Other
                // methods look up the URI path, without its query string, in files; a missing path
                // gives a null body.
                String body = "POST".equals(exchange.getRequestMethod())
                        ? "echo:" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        : files.get(exchange.getRequestURI().getPath());
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A null body gives 404 with length -1, meaning no body is sent. Otherwise the
                // status is 200 with the exact byte count.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
                // Closing the response stream completes the exchange.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        public String url(String path) {
            // Reads the chosen port from the bound address; the path is appended as given, so it
            // should start with a slash.
            return "http://localhost:" + server.getAddress().getPort() + path;
        }

        public void stop() {
            // A delay of 0 stops without waiting for open exchanges.
            server.stop(0);
        }
    }
}
