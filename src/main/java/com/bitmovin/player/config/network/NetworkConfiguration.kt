/*
 * Empty by default; assigning httpHeaders replaces the whole map rather than merging into it.
 */
package com.bitmovin.player.config.network

import com.bitmovin.player.config.Configuration

/**
 * Settings for the player's HTTP requests: [httpHeaders] are sent with every request of a kind
 * (by [HttpRequestType]) that the map names.
 */
class NetworkConfiguration : Configuration() {
    var httpHeaders: Map<HttpRequestType, Map<String, String>> = emptyMap()
}
