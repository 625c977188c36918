/*
 * Drives a real ExoPlayerImpl against a DASH stream from a BackEnd on localhost. Each test
 * prepares the stream and uses waitFor to keep idling the main looper until the player is ready.
 * setUp gives every test a fresh backend and player, and tearDown releases the player before
 * stopping the backend. The tests check the state reported after preparation and that a removed
 * listener, or one added after release, gets no timeline changes. They also check that buffer
 * start positions are unset on a player from createPlayer.
 */
package com.bitmovin.player.exoplayer;

import static com.bitmovin.player.exoplayer.PlayerTestSupport.createPlayer;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.dash;
import static com.bitmovin.player.exoplayer.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;

import java.util.ArrayList;
import java.util.List;

import backend.BackEnd;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerImplTest {
    private static final String NIGHTFALL = "http://localhost:18480/media/nightfall/manifest.mpd";
    private BackEnd backEnd;
    private ExoPlayerImpl player;

    @Before
    public void setUp() throws Exception {
        // Started before the player, so the manifest URL answers when a test prepares.
        backEnd = BackEnd.start();
        player = createPlayer();
    }

    @After
    public void tearDown() {
        // The player is released before the backend stops.
        player.release();
        backEnd.stop();
    }

    @Test
    public void reportsThePreparedStreamAndItsRenderers() throws Exception {
        List<Object> manifests = new ArrayList<>();
        // Overrides the callback variant that receives the manifest, so the test can compare it
        // with getManifest.
        player.addEventListener(new TimelineListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                manifests.add(manifest);
            }
        });
        assertFalse(player.isPrepared());

        player.prepareSource(dash(NIGHTFALL));
        // The ready state is only reported once the main looper has delivered the player's
        // messages, which waitFor keeps idling.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY);

        assertTrue(player.isPrepared());
        assertFalse(player.isLive());
        assertTrue(player.getManifest() instanceof DashManifest);
        // The manifest passed to the timeline callback is the same object the player reports.
        assertTrue(manifests.contains(player.getManifest()));
        assertTrue(player.getDuration() > 0);
        assertEquals(Player.REPEAT_MODE_OFF, player.getRepeatMode());
        assertTrue(player.getRendererCount() > 1);
        // The first renderer handles video.
        assertEquals(C.TRACK_TYPE_VIDEO, player.getRendererType(0));
    }

    @Test
    public void listenersRemovedOrAddedAfterReleaseHearNothing() throws Exception {
        List<Integer> reasons = new ArrayList<>();
        TimelineListener removed = new TimelineListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                reasons.add(reason);
            }
        };
        player.addEventListener(removed);
        player.removeEventListener(removed);

        player.prepareSource(dash(NIGHTFALL));
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(reasons.isEmpty());

        player.release();
        // Adding a listener after release must deliver nothing, not even the current timeline.
        player.addEventListener(removed);
        assertTrue(reasons.isEmpty());
    }

    @Test
    public void bufferPositionsAreUnsetWithoutALoaderFactory() throws Exception {
        // Neither the primary nor the secondary buffer has a start position on a player built by
        // createPlayer.
        assertEquals(C.TIME_UNSET, player.getPrimaryBufferStartPositionUs());
        assertEquals(C.TIME_UNSET, player.getSecondaryBufferStartPositionUs());
    }
}
