/*
 * An ad tag URL with its format, VAST or VMAP; neither is nullable.
 */
package com.bitmovin.player.model.advertising

data class AdTag(val url: String, val type: AdTagType)
