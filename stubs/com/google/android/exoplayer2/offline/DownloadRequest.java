// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): what to
// download: an id, the content's URI and MIME type, the streams to keep and the app's own data.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DownloadRequest {
    public final String id;
    public final Uri uri;
    public final String mimeType;
    /** The streams to download; empty for the whole content. */
    public final List<StreamKey> streamKeys;
    public final String customCacheKey;
    public final byte[] data;

    private DownloadRequest(String id, Uri uri, String mimeType, List<StreamKey> streamKeys, String customCacheKey,
                            byte[] data) {
        this.id = id;
        this.uri = uri;
        this.mimeType = mimeType;
        this.streamKeys = Collections.unmodifiableList(new ArrayList<>(streamKeys));
        this.customCacheKey = customCacheKey;
        // Null data stays null and the array is kept as given, while ExoPlayer copies it and
        // stores an empty array for null.
        this.data = data;
    }

    /** This request with the stream keys of other added (both name the same content). */
    DownloadRequest copyWithMergedRequest(DownloadRequest other) {
        List<StreamKey> keys = new ArrayList<>(streamKeys);
        if (keys.isEmpty() || other.streamKeys.isEmpty()) {
            keys.clear();
        } else {
            for (StreamKey key : other.streamKeys) {
                if (!keys.contains(key)) keys.add(key);
            }
        }
        return new DownloadRequest(id, other.uri, other.mimeType, keys, other.customCacheKey, other.data);
    }

    public static final class Builder {
        private final String id;
        private final Uri uri;
        private String mimeType;
        private List<StreamKey> streamKeys = Collections.emptyList();
        private String customCacheKey;
        private byte[] data;

        public Builder(String id, Uri uri) {
            this.id = id;
            this.uri = uri;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStreamKeys(List<StreamKey> streamKeys) {
            this.streamKeys = streamKeys == null ? Collections.emptyList() : streamKeys;
            return this;
        }

        public Builder setCustomCacheKey(String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        public Builder setData(byte[] data) {
            this.data = data;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(id, uri, mimeType, streamKeys, customCacheKey, data);
        }
    }
}
