/*
 * Used as keys of NetworkConfiguration.httpHeaders, selecting the headers per request kind.
 */
package com.bitmovin.player.config.network

enum class HttpRequestType {
    MANIFEST_DASH,
    MANIFEST_HLS_MASTER,
    MANIFEST_HLS_VARIANT,
    MANIFEST_SMOOTH,
    MEDIA_PROGRESSIVE,
    UNKNOWN,
}
