/*
 * Holds version, domain, key and platform strings as an immutable value.
 */
package com.bitmovin.player.analytics.impression

data class ImpressionData(
    val version: String,
    val domain: String,
    val key: String,
    val platform: String
)
