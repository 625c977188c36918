// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the DRM
// scheme data (PSSH) that a manifest gives for its streams.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class DrmInitData {
    private final SchemeData[] schemeDatas;
    public final int schemeDataCount;

    public DrmInitData(List<SchemeData> schemeDatas) {
        this(schemeDatas.toArray(new SchemeData[0]));
    }

    public DrmInitData(SchemeData... schemeDatas) {
        // The array keeps the caller's order here, so equals is order-sensitive; ExoPlayer sorts
        // the scheme data on construction, so the same entries in any order compare equal there.
        this.schemeDatas = schemeDatas.clone();
        this.schemeDataCount = schemeDatas.length;
    }

    public SchemeData get(int index) {
        return schemeDatas[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DrmInitData && Arrays.equals(schemeDatas, ((DrmInitData) o).schemeDatas);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(schemeDatas);
    }

    public static final class SchemeData {
        /** The DRM system's id, or C.UUID_NIL for data that serves every system. */
        public final UUID uuid;
        public final String mimeType;
        /** Null when the manifest names the scheme without data. */
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }

        public boolean matches(UUID schemeUuid) {
            return C.UUID_NIL.equals(uuid) || uuid.equals(schemeUuid);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof SchemeData)) return false;
            SchemeData s = (SchemeData) o;
            return uuid.equals(s.uuid) && Objects.equals(mimeType, s.mimeType) && Arrays.equals(data, s.data);
        }

        @Override
        public int hashCode() {
            return (uuid.hashCode() * 31 + Objects.hashCode(mimeType)) * 31 + Arrays.hashCode(data);
        }
    }
}
