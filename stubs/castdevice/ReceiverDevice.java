// Stand-in for a cast receiver device with the app's receiver application on it (a device, not
// rebuilt): it records what it is sent (loads, media commands, volume, custom-namespace messages)
// and answers the media status from that. Nothing is rendered: the position moves on with the clock
// while playing. A stream duration below 0 (setStreamDuration) makes loaded media live; its seekable
// window grows from the load on. A load at position 0 starts at the start offset that the content id
// (a source with its options) carries. sendMessage is the receiver application talking to the sender.
// Answers reach the sender later, on the main thread.
package castdevice;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLiveSeekableRange;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the playback position as a snapshot (a value and the clock time it was taken) that
 * positionAt advances when read, so each command settles it first and time played before a pause
 * or a rate change counts at the old rate. Commands other than volume and mute are dropped while
 * disconnected, and all but loads are also dropped while nothing is loaded. Listener calls are
 * posted to the main looper, so a listener reads getStatus only after the call that caused the
 * notification has returned.
 */
public class ReceiverDevice {
    /** What a connected sender hears from the device. */
    public interface Listener {
        default void onStatusChanged() {
        }

        default void onVolumeChanged() {
        }

        default void onMessage(String namespace, String message) {
        }
    }

    private final String friendlyName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<MediaInfo> loads = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();
    private final List<String[]> messages = new ArrayList<>();

    private boolean connected;
    private long streamDuration;
    private MediaInfo media;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long positionSince;
    private long loadedAt;
    private double playbackRate = 1.0;
    private Long[] activeTrackIds;
    private double volume = 1.0;
    private boolean muted;

    public ReceiverDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** The duration, in milliseconds, of the streams that this device loads from now on. */
    public void setStreamDuration(long streamDuration) {
        this.streamDuration = streamDuration;
    }

    public List<MediaInfo> getLoads() {
        return loads;
    }

    /** Media and volume commands in arrival order, such as "play", "seek 5000" or "tracks [2]". */
    public List<String> getCommands() {
        return commands;
    }

    /** The custom-namespace messages that arrived in the namespace. */
    public List<String> getMessages(String namespace) {
        List<String> inNamespace = new ArrayList<>();
        for (String[] message : messages) {
            if (message[0].equals(namespace)) {
                inNamespace.add(message[1]);
            }
        }
        return inNamespace;
    }

    public void connect() {
        connected = true;
    }

    /** stopCasting also unloads the media. */
    public void disconnect(boolean stopCasting) {
        connected = false;
        listeners.clear();
        if (stopCasting) {
            media = null;
            playerState = MediaStatus.PLAYER_STATE_IDLE;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        if (!connected) {
            return;
        }
        loads.add(mediaInfo);
        commands.add("load " + mediaInfo.getContentId());
        media = new MediaInfo.Builder(mediaInfo.getContentId())
                .setStreamType(streamDuration < 0 ? MediaInfo.STREAM_TYPE_LIVE : mediaInfo.getStreamType())
                .setContentType(mediaInfo.getContentType())
                .setMetadata(mediaInfo.getMetadata())
                .setCustomData(mediaInfo.getCustomData())
                .setMediaTracks(mediaInfo.getMediaTracks())
                .setStreamDuration(streamDuration)
                .build();
        loadedAt = now();
        positionSince = loadedAt;
        position = streamDuration < 0 ? 0 : options.getPlayPosition();
        if (position == 0 && streamDuration >= 0) {
            position = startOffset(mediaInfo.getContentId());
        }
        playbackRate = options.getPlaybackRate();
        activeTrackIds = null;
        playerState = options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        notifyStatus();
    }

    /**
     * Where the receiver application starts media whose load says nothing: the start offset, in
     * milliseconds, of a content id that is a source with its options (counted from the end with the
     * "end" reference); 0 for other content ids.
     */
    private long startOffset(String contentId) {
        try {
            JSONObject options = new JSONObject(contentId).getJSONObject("options");
            long offset = (long) (options.getDouble("startOffset") * 1000);
            return "end".equals(options.optString("startOffsetTimelineReference")) ? Math.max(0, streamDuration - offset) : offset;
        } catch (JSONException e) {
            return 0;
        }
    }

    public void play() {
        command("play", MediaStatus.PLAYER_STATE_PLAYING);
    }

    public void pause() {
        command("pause", MediaStatus.PLAYER_STATE_PAUSED);
    }

    private void command(String name, int newState) {
        if (!connected || media == null) {
            return;
        }
        commands.add(name);
        settlePosition();
        playerState = newState;
        notifyStatus();
    }

    public void seek(MediaSeekOptions options) {
        if (!connected || media == null) {
            return;
        }
        commands.add(options.isSeekToInfinite() ? "seek live" : "seek " + options.getPosition());
        settlePosition();
        long end = streamDuration < 0 ? getLiveSeekableRangeEnd() : streamDuration;
        position = options.isSeekToInfinite() ? end : Math.max(0, options.getPosition());
        if (end > 0) {
            position = Math.min(position, end);
        }
        notifyStatus();
    }

    public void setPlaybackRate(double playbackRate) {
        if (!connected || media == null) {
            return;
        }
        commands.add("rate " + playbackRate);
        settlePosition();
        this.playbackRate = playbackRate;
        notifyStatus();
    }

    public void setActiveTrackIds(long[] trackIds) {
        if (!connected || media == null) {
            return;
        }
        commands.add("tracks " + Arrays.toString(trackIds));
        activeTrackIds = null;
        if (trackIds.length > 0) {
            activeTrackIds = new Long[trackIds.length];
            for (int i = 0; i < trackIds.length; i++) {
                activeTrackIds[i] = trackIds[i];
            }
        }
        notifyStatus();
    }

    /** Null while nothing is loaded. */
    public MediaStatus getStatus() {
        if (media == null) {
            return null;
        }
        MediaLiveSeekableRange range = streamDuration < 0 ? new MediaLiveSeekableRange(0, getLiveSeekableRangeEnd()) : null;
        return new MediaStatus(media, playerState, positionAt(now()), playbackRate, activeTrackIds, range);
    }

    /** The live edge: how long ago live media was loaded, in milliseconds; 0 for other media. */
    public long getLiveSeekableRangeEnd() {
        return media != null && streamDuration < 0 ? now() - loadedAt : 0;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        commands.add("volume " + volume);
        this.volume = Math.max(0, Math.min(1, volume));
        notifyVolume();
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        commands.add("mute " + muted);
        this.muted = muted;
        notifyVolume();
    }

    /** A message from the sender to the receiver application. */
    public void receiveMessage(String namespace, String message) {
        messages.add(new String[]{namespace, message});
    }

    /** A message from the receiver application to the connected sender. */
    public void sendMessage(String namespace, String message) {
        post(listener -> listener.onMessage(namespace, message));
    }

    private long now() {
        return SystemClock.elapsedRealtime();
    }

    private long positionAt(long time) {
        long at = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            at += (long) ((time - positionSince) * playbackRate);
        }
        long end = streamDuration < 0 ? getLiveSeekableRangeEnd() : streamDuration;
        // At the end of non-live media the position stops at the duration while the state stays
        // playing, unlike a Cast receiver, whose player goes idle with the reason finished.
        return end > 0 ? Math.min(at, end) : at;
    }

    private void settlePosition() {
        long time = now();
        position = positionAt(time);
        positionSince = time;
    }

    private void notifyStatus() {
        post(Listener::onStatusChanged);
    }

    private void notifyVolume() {
        post(Listener::onVolumeChanged);
    }

    private void post(java.util.function.Consumer<Listener> call) {
        mainHandler.post(() -> {
            for (Listener listener : listeners) {
                call.accept(listener);
            }
        });
    }
}
