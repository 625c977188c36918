// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the DRM
// session manager for one scheme, with its license callback. It keeps its settings; as the stand-in
// decodes nothing, no session is opened and no license is requested through it.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.UUID;

public class DefaultDrmSessionManager implements DrmSessionManager {
    public static final int MODE_PLAYBACK = 0;
    public static final int MODE_QUERY = 1;
    public static final int MODE_DOWNLOAD = 2;
    public static final int MODE_RELEASE = 3;

    private final UUID uuid;
    private final ExoMediaDrm.Provider exoMediaDrmProvider;
    private final MediaDrmCallback callback;
    private final boolean multiSession;
    private final int[] useDrmSessionsForClearContentTrackTypes;
    private int mode = MODE_PLAYBACK;
    private byte[] offlineLicenseKeySetId;

    private DefaultDrmSessionManager(Builder builder, MediaDrmCallback callback) {
        this.uuid = builder.uuid;
        this.exoMediaDrmProvider = builder.provider;
        this.callback = callback;
        this.multiSession = builder.multiSession;
        this.useDrmSessionsForClearContentTrackTypes = builder.clearContentTrackTypes;
    }

    /** offlineLicenseKeySetId names a stored license; it is needed for every mode but MODE_PLAYBACK. */
    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        // This stub also demands a key set id for MODE_DOWNLOAD and throws
        // IllegalArgumentException; ExoPlayer requires it only for MODE_QUERY and MODE_RELEASE,
        // and refuses any mode change while sessions are open.
        if (mode != MODE_PLAYBACK && offlineLicenseKeySetId == null) {
            throw new IllegalArgumentException("a key set id is needed for mode " + mode);
        }
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    public static final class Builder {
        /**
         * The default scheme here is PlayReady with no provider; ExoPlayer's builder defaults to
         * Widevine with the framework DRM provider.
         */
        private UUID uuid = C.PLAYREADY_UUID;
        private ExoMediaDrm.Provider provider;
        private boolean multiSession;
        private int[] clearContentTrackTypes = new int[0];

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider provider) {
            this.uuid = uuid;
            this.provider = provider;
            return this;
        }

        public Builder setUseDrmSessionsForClearContent(int... trackTypes) {
            this.clearContentTrackTypes = trackTypes.clone();
            return this;
        }

        public Builder setMultiSession(boolean multiSession) {
            this.multiSession = multiSession;
            return this;
        }

        public DefaultDrmSessionManager build(MediaDrmCallback callback) {
            return new DefaultDrmSessionManager(this, callback);
        }
    }
}
