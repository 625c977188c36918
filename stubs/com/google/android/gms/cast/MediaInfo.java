// Stand-in for the Cast framework (not served here): the description of the media sent to a
// receiver. A stream duration below 0 marks live content, 0 an unknown duration.
package com.google.android.gms.cast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what its Builder sets and hands it back through the getters. The Builder fills a single
 * MediaInfo and build returns that same object, so a setter called after build still changes it.
 * setMediaTracks stores a copy of the list, but getMediaTracks returns the stored list itself.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_BUFFERED;
    private String contentType;
    private MediaMetadata metadata;
    private JSONObject customData;
    private List<MediaTrack> mediaTracks = new ArrayList<>();
    private long streamDuration;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> mediaTracks) {
            info.mediaTracks = new ArrayList<>(mediaTracks);
            return this;
        }

        public Builder setStreamDuration(long streamDuration) {
            info.streamDuration = streamDuration;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
