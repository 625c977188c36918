// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): the
// description of one track, as the source's manifest gives it.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

import java.util.Objects;

/**
 * Keeps only some of ExoPlayer's Format fields (no label, metadata or initialization data, for
 * instance), so equals, hashCode and toString compare and print only these.
 */
public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final int selectionFlags;
    public final int roleFlags;
    public final int bitrate;
    public final String codecs;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final DrmInitData drmInitData;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int channelCount;
    public final int sampleRate;
    public final String language;

    private Format(Builder b) {
        id = b.id;
        selectionFlags = b.selectionFlags;
        roleFlags = b.roleFlags;
        bitrate = b.bitrate;
        codecs = b.codecs;
        containerMimeType = b.containerMimeType;
        sampleMimeType = b.sampleMimeType;
        drmInitData = b.drmInitData;
        width = b.width;
        height = b.height;
        frameRate = b.frameRate;
        channelCount = b.channelCount;
        sampleRate = b.sampleRate;
        language = b.language;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Builder().setId(id).setSampleMimeType(sampleMimeType).setSelectionFlags(selectionFlags)
                .setLanguage(language).build();
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    /**
     * This format (read from the stream) completed with what only the manifest knows: the id, the
     * language, the flags, a bitrate and codecs it lacks, and the DRM data.
     */
    public Format withManifestFormatInfo(Format manifestFormat) {
        if (this == manifestFormat) {
            return this;
        }
        // ExoPlayer does more here: it takes the manifest's codecs only when they name a single
        // codec of this format's track type, fills the label and an unset video frame rate from
        // the manifest, and merges the two formats' DRM data. This stub copies the manifest's
        // codecs whole, leaves the frame rate alone and lets the manifest's DRM data replace the
        // stream's.
        Builder b = buildUpon().setId(manifestFormat.id)
                .setSelectionFlags(selectionFlags | manifestFormat.selectionFlags)
                .setRoleFlags(roleFlags | manifestFormat.roleFlags);
        if (manifestFormat.language != null) b.setLanguage(manifestFormat.language);
        if (bitrate == NO_VALUE) b.setBitrate(manifestFormat.bitrate);
        if (codecs == null) b.setCodecs(manifestFormat.codecs);
        if (manifestFormat.drmInitData != null) b.setDrmInitData(manifestFormat.drmInitData);
        return b.build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Format)) return false;
        Format f = (Format) o;
        return selectionFlags == f.selectionFlags && roleFlags == f.roleFlags && bitrate == f.bitrate
                && width == f.width && height == f.height && Float.compare(frameRate, f.frameRate) == 0
                && channelCount == f.channelCount && sampleRate == f.sampleRate && Objects.equals(id, f.id) && Objects.equals(codecs, f.codecs)
                && Objects.equals(containerMimeType, f.containerMimeType)
                && Objects.equals(sampleMimeType, f.sampleMimeType) && Objects.equals(language, f.language)
                && Objects.equals(drmInitData, f.drmInitData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, selectionFlags, roleFlags, bitrate, codecs, containerMimeType, sampleMimeType,
                width, height, frameRate, channelCount, sampleRate, language);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs + ", "
                + bitrate + ", " + language + ", [" + width + ", " + height + ", " + frameRate + "], ["
                + channelCount + ", " + sampleRate + "])";
    }

    public static final class Builder {
        private String id;
        private int selectionFlags;
        private int roleFlags;
        private int bitrate = NO_VALUE;
        private String codecs;
        private String containerMimeType;
        private String sampleMimeType;
        private DrmInitData drmInitData;
        private int width = NO_VALUE;
        private int height = NO_VALUE;
        private float frameRate = NO_VALUE;
        private int channelCount = NO_VALUE;
        private int sampleRate = NO_VALUE;
        private String language;

        public Builder() {}

        private Builder(Format f) {
            id = f.id;
            selectionFlags = f.selectionFlags;
            roleFlags = f.roleFlags;
            bitrate = f.bitrate;
            codecs = f.codecs;
            containerMimeType = f.containerMimeType;
            sampleMimeType = f.sampleMimeType;
            drmInitData = f.drmInitData;
            width = f.width;
            height = f.height;
            frameRate = f.frameRate;
            channelCount = f.channelCount;
            sampleRate = f.sampleRate;
            language = f.language;
        }

        public Builder setId(String id) { this.id = id; return this; }
        public Builder setSelectionFlags(int selectionFlags) { this.selectionFlags = selectionFlags; return this; }
        public Builder setRoleFlags(int roleFlags) { this.roleFlags = roleFlags; return this; }
        public Builder setBitrate(int bitrate) { this.bitrate = bitrate; return this; }
        public Builder setCodecs(String codecs) { this.codecs = codecs; return this; }
        public Builder setContainerMimeType(String mimeType) { this.containerMimeType = mimeType; return this; }
        public Builder setSampleMimeType(String mimeType) { this.sampleMimeType = mimeType; return this; }
        public Builder setDrmInitData(DrmInitData drmInitData) { this.drmInitData = drmInitData; return this; }
        public Builder setWidth(int width) { this.width = width; return this; }
        public Builder setHeight(int height) { this.height = height; return this; }
        public Builder setFrameRate(float frameRate) { this.frameRate = frameRate; return this; }
        public Builder setChannelCount(int channelCount) { this.channelCount = channelCount; return this; }
        public Builder setSampleRate(int sampleRate) { this.sampleRate = sampleRate; return this; }
        public Builder setLanguage(String language) { this.language = language; return this; }

        public Format build() {
            return new Format(this);
        }
    }
}
