// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): what to
// play, where it is, which of its streams to keep and its DRM scheme and license server.
package com.google.android.exoplayer2;

import android.net.Uri;

import com.google.android.exoplayer2.offline.StreamKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Holds only the URI-related playback properties. ExoPlayer's MediaItem also carries a media id,
 * clipping, metadata and live settings. Unlike this stub, it and its nested classes override
 * equals and hashCode, so two items built alike compare equal there but not here.
 */
public final class MediaItem {
    /** Null when the item was built without a URI. */
    public final PlaybackProperties playbackProperties;

    private MediaItem(PlaybackProperties playbackProperties) {
        this.playbackProperties = playbackProperties;
    }

    public static MediaItem fromUri(String uri) {
        return new Builder().setUri(uri).build();
    }

    public Builder buildUpon() {
        Builder builder = new Builder();
        if (playbackProperties != null) {
            builder.setUri(playbackProperties.uri).setMimeType(playbackProperties.mimeType)
                    .setStreamKeys(playbackProperties.streamKeys).setCustomCacheKey(playbackProperties.customCacheKey)
                    .setSubtitles(playbackProperties.subtitles).setTag(playbackProperties.tag);
            if (playbackProperties.drmConfiguration != null) {
                builder.setDrmUuid(playbackProperties.drmConfiguration.uuid)
                        .setDrmLicenseUri(playbackProperties.drmConfiguration.licenseUri);
            }
        }
        return builder;
    }

    public static final class PlaybackProperties {
        public final Uri uri;
        public final String mimeType;
        public final List<StreamKey> streamKeys;
        public final String customCacheKey;
        public final List<Subtitle> subtitles;
        public final Object tag;
        /** Null for content without DRM. */
        public final DrmConfiguration drmConfiguration;

        private PlaybackProperties(Uri uri, String mimeType, List<StreamKey> streamKeys, String customCacheKey,
                                   List<Subtitle> subtitles, Object tag, DrmConfiguration drmConfiguration) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.streamKeys = streamKeys;
            this.customCacheKey = customCacheKey;
            this.subtitles = subtitles;
            this.tag = tag;
            this.drmConfiguration = drmConfiguration;
        }
    }

    public static final class DrmConfiguration {
        public final UUID uuid;
        public final Uri licenseUri;

        private DrmConfiguration(UUID uuid, Uri licenseUri) {
            this.uuid = uuid;
            this.licenseUri = licenseUri;
        }
    }

    /** A side-loaded text track. */
    public static final class Subtitle {
        public final Uri uri;
        public final String mimeType;
        public final String language;
        public final int selectionFlags;

        public Subtitle(Uri uri, String mimeType, String language) {
            this(uri, mimeType, language, 0);
        }

        public Subtitle(Uri uri, String mimeType, String language, int selectionFlags) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.language = language;
            this.selectionFlags = selectionFlags;
        }
    }

    public static final class Builder {
        private Uri uri;
        private String mimeType;
        private List<StreamKey> streamKeys = Collections.emptyList();
        private String customCacheKey;
        private List<Subtitle> subtitles = Collections.emptyList();
        private Object tag;
        private UUID drmUuid;
        private Uri drmLicenseUri;

        public Builder setDrmUuid(UUID drmUuid) {
            this.drmUuid = drmUuid;
            return this;
        }

        public Builder setDrmLicenseUri(Uri drmLicenseUri) {
            this.drmLicenseUri = drmLicenseUri;
            return this;
        }

        public Builder setDrmLicenseUri(String drmLicenseUri) {
            return setDrmLicenseUri(drmLicenseUri == null ? null : Uri.parse(drmLicenseUri));
        }

        public Builder setUri(String uri) {
            return setUri(uri == null ? null : Uri.parse(uri));
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStreamKeys(List<StreamKey> streamKeys) {
            this.streamKeys = streamKeys == null ? Collections.emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(streamKeys));
            return this;
        }

        public Builder setCustomCacheKey(String customCacheKey) {
            this.customCacheKey = customCacheKey;
            return this;
        }

        public Builder setSubtitles(List<Subtitle> subtitles) {
            this.subtitles = subtitles == null ? Collections.emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(subtitles));
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MediaItem build() {
            // A license URI set without a DRM UUID is dropped without a word here, whereas
            // ExoPlayer's build fails its state check in that case.
            return new MediaItem(uri == null ? null
                    : new PlaybackProperties(uri, mimeType, streamKeys, customCacheKey, subtitles, tag,
                            drmUuid == null ? null : new DrmConfiguration(drmUuid, drmLicenseUri)));
        }
    }
}
