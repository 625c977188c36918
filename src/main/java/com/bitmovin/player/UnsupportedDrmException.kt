package com.bitmovin.player

/**
 * The DRM system is not supported on this device.
 */
class UnsupportedDrmException @JvmOverloads constructor(message: String? = null) : Exception(message)
