/*
 * Base for a selectable quality described by id, label, bitrate and codec, with value equality and
 * hashing over all four.
 */
package com.bitmovin.player.config.quality;

import com.bitmovin.player.util.helpers.ConversionUtils;

public abstract class Quality {
    private String id;
    private String label;

    private int bitrate;
    private String codec;

    public Quality(String id, String label, int bitrate, String codec) {
        this.id = id;
        this.label = label;

        this.bitrate = bitrate;
        this.codec = codec;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class comparison, so instances of two different Quality
        // subclasses with equal fields compare equal.
        if (!(o instanceof Quality)) return false;

        Quality quality = (Quality) o;

        if (bitrate != quality.bitrate) return false;
        // The string fields may be null and are compared through ConversionUtils.areEqual instead
        // of calling equals on them directly.
        if (!ConversionUtils.areEqual(id, quality.id)) return false;
        if (!ConversionUtils.areEqual(codec, quality.codec)) return false;
        return ConversionUtils.areEqual(label, quality.label);

    }

    public int getBitrate() {
        return bitrate;
    }

    public String getCodec() {
        return codec;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, with each null string contributing 0, so equal
        // qualities get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (codec != null ? codec.hashCode() : 0);
        result = 31 * result + bitrate;
        return result;
    }
}
