/*
 * Encodes the content type and id as "type:id" bytes; for example, type 2 and id "abc" give
 * "2:abc".
 */
package com.bitmovin.player.offline

/**
 * The data a download request carries: the content type and the content's id.
 */
internal object ThumbnailDataFactory {
    @JvmStatic
    fun create(offlineContent: OfflineContent, contentType: Int): ByteArray =
        "$contentType:${offlineContent.contentID}".toByteArray()
}
