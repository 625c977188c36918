/*
 * Checks DrmLicenseCallback against a PlayerTestSupport.Server whose "/license" endpoint answers
 * with "echo:" followed by the request body. Each test builds a new callback with that URL as its
 * default. request wraps a body and a URL in an ExoMediaDrm.KeyRequest, sends it, and decodes the
 * reply as UTF-8.
 */
package com.bitmovin.player.playback.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bitmovin.player.exoplayer.PlayerTestSupport;
import com.bitmovin.player.playback.datasource.CustomHttpDataSourceFactory;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrmLicenseCallbackTest {
    private PlayerTestSupport.Server server;
    private DrmLicenseCallback callback;

    @Before
    public void setUp() throws Exception {
        server = new PlayerTestSupport.Server();
        // The HTTP data source factory gives the callback its user agent and its connect and read
        // timeouts of 8000.
        callback = new DrmLicenseCallback(server.url("/license"),
                new CustomHttpDataSourceFactory("test-agent", null, 8000, 8000, false, true));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String request(String body, String url) throws MediaDrmCallbackException {
        return new String(callback.executeKeyRequest(UUID.randomUUID(),
                new ExoMediaDrm.KeyRequest(body.getBytes(StandardCharsets.UTF_8), url)), StandardCharsets.UTF_8);
    }

    @Test
    public void theLicenseServerAnswersTheKeyRequest() throws Exception {
        // An empty request URL falls back to the configured licence URL.
        assertEquals("echo:challenge", request("challenge", ""));
    }

    @Test
    public void theInterceptorRewritesTheRequestAndTheResponse() throws Exception {
        callback.setInterceptor(new DrmLicenseCallback.LicenseInterceptor() {
            @Override
            public byte[] transformRequest(byte[] data) {
                return ("wrapped-" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public byte[] transformResponse(byte[] data) {
                return new StringBuilder(new String(data, StandardCharsets.UTF_8)).reverse().toString()
                        .getBytes(StandardCharsets.UTF_8);
            }
        });
        // Traced: "challenge" becomes "wrapped-challenge", the server answers
        // "echo:wrapped-challenge", and reversing that gives this string; a null request URL also
        // uses the configured URL.
        assertEquals("egnellahc-depparw:ohce", request("challenge", null));
    }

    @Test
    public void aFailingLicenseServerIsACallbackError() {
        try {
            // This non-empty URL is used in place of the configured one; nothing answers on port
            // 1, and the failure must come out as MediaDrmCallbackException.
            request("challenge", "http://localhost:1/license");
            fail();
        } catch (MediaDrmCallbackException expected) {
        }
    }
}
