/*
 * Shares one default-configured Gson instance; getInstance always returns that same object.
 */
package com.bitmovin.player.json

import com.google.gson.Gson

/**
 * The one JSON converter of the player; types that need special handling carry their adapter.
 */
object JsonConverter {
    private val gson = Gson()

    @JvmStatic
    fun getInstance(): Gson = gson
}
