package com.bitmovin.player

/**
 * The device has no network connection.
 */
class NoConnectionException @JvmOverloads constructor(message: String? = null) : Exception(message)
