/*
 * An event message whose equality and hash compare messageData by content. A data class would
 * otherwise compare the array by identity.
 */
package com.bitmovin.player.model.emsg

data class EventMessage(
    val schemeIdUri: String,
    val value: String,
    val durationMs: Long?,
    val id: Long,
    val messageData: ByteArray,
) {
    /**
     * Compares the message data by content, as DrmData does.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventMessage) return false
        // Two messages with identical fields and separate byte arrays of the same bytes are equal
        // here.
        return schemeIdUri == other.schemeIdUri && value == other.value && durationMs == other.durationMs &&
            id == other.id && messageData.contentEquals(other.messageData)
    }

    override fun hashCode(): Int {
        var result = schemeIdUri.hashCode()
        result = 31 * result + value.hashCode()
        result = 31 * result + (durationMs?.hashCode() ?: 0)
        result = 31 * result + id.hashCode()
        // contentHashCode agrees with contentEquals, so equal messages always share a hash and
        // work as set or map keys.
        return 31 * result + messageData.contentHashCode()
    }
}
