/*
 * Marks an adaptive source as DASH, which SourceItem detects by its class.
 */
package com.bitmovin.player.config.media

class DASHSource(url: String) : AdaptiveSource(url)
