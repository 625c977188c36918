/*
 * The sealed outcome of reading an image stream: thumbnail stream info or a warning event. A when
 * over it can cover both without an else branch.
 */
package com.bitmovin.player.hls.image

import com.bitmovin.player.api.event.data.WarningEvent

internal sealed class ImageStreamResult {
    data class ImpTagThumbnail(val streamInfo: ImageStreamInfo) : ImageStreamResult()

    data class Failure(val warning: WarningEvent) : ImageStreamResult()
}

internal class MissingAttributeException(attribute: String) : IllegalStateException("Missing attribute $attribute")
