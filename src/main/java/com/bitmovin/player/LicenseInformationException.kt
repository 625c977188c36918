package com.bitmovin.player

/**
 * The DRM license information could not be read.
 */
class LicenseInformationException @JvmOverloads constructor(message: String? = null) : Exception(message)
