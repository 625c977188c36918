package com.bitmovin.player.util

enum class MimeType(private val value: String) {
    Json("application/json");

    fun getValue(): String = value
}
