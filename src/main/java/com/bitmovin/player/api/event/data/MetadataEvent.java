/*
 * Carries one received timed-metadata payload together with a string naming its type, and gives
 * value equality and hashing over both fields.
 */
package com.bitmovin.player.api.event.data;

import com.bitmovin.player.model.Metadata;

/**
 *  Dispatched when timed metadata is being received.
 */
public class MetadataEvent extends BitmovinPlayerEvent {
    private Metadata metadata;
    private String metadataType;

    public MetadataEvent(Metadata metadata, String metadataType) {
        this.metadata = metadata;
        this.metadataType = metadataType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MetadataEvent that = (MetadataEvent) o;

        // Both fields must be non-null, since equals and hashCode call methods on them directly
        // without a null check.
        if (!metadata.equals(that.metadata)) return false;
        return metadataType.equals(that.metadataType);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /**
     *  @return The type of the metadata.
     */
    public String getType() {
        return metadataType;
    }

    @Override
    public int hashCode() {
        int result = metadata.hashCode();
        result = 31 * result + metadataType.hashCode();
        return result;
    }
}
