/*
 * Pairs raw DRM bytes with their format, comparing and hashing the byte contents so equal data in
 * distinct arrays counts as equal.
 */
package com.bitmovin.player.model.drm

public data class DrmData(
    val data: ByteArray,
    val type: Type
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DrmData

        // Arrays compare by reference by default, hence contentEquals.
        if (!data.contentEquals(other.data)) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    public enum class Type {
        PSSH_BOX
    }
}
