/*
 * Describes a request body mapped to JSON by Gson through the SerializedName keys; enabled is
 * Transient and left out of the JSON.
 */
package com.bitmovin.player.analytics.impression

import com.google.gson.annotations.SerializedName

internal class ValidationRequest(
    @SerializedName("version")
    val version: String,

    @SerializedName("domain")
    val domain: String,

    @SerializedName("key")
    val key: String,

    @SerializedName("timestamp")
    val timestamp: Long?,

    @SerializedName("platform")
    val platform: String,

    @Transient
    val enabled: Boolean
) {
    /**
     * Never read in Kotlin, but Gson still writes this fixed value under "type".
     */
    @Suppress("UNUSED")
    @SerializedName("type")
    private val type = "android"
}
