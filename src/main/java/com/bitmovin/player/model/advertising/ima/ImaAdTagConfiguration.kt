/*
 * A primary ad tag plus fallback tags, the fallbacks held in an array.
 */
package com.bitmovin.player.model.advertising.ima

import com.bitmovin.player.model.advertising.AdTag

interface ImaAdTagConfiguration {
    val tag: AdTag
    val fallbackTags: Array<AdTag>
}
