package com.bitmovin.player

/**
 * The offline DRM license has expired.
 */
class DrmLicenseKeyExpiredException @JvmOverloads constructor(message: String? = null) : Exception(message)
