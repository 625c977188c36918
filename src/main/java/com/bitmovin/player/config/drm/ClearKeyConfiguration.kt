package com.bitmovin.player.config.drm

import kotlinx.parcelize.Parcelize

/**
 * A configuration option to set up ClearKey support in the player.
 *
 * @property entries Key configurations for one or multiple key IDs.
 * The `key` has to be a 16-byte base64-encoded ASCII AES key.
 * The optional `kid` is a base64-encoded ASCII key ID that
 * identifies the `key`.
 */
@Parcelize
class ClearKeyConfiguration(
    vararg val entries: ClearKeyConfigurationEntry
) : DRMConfiguration(
    licenseUrl = null,
    uuid = DRMSystems.CLEARKEY_UUID
) {
    /**
     * A configuration option to set up ClearKey support in the player.
     *
     * @param key A 16-byte base64-encoded ASCII AES key.
     * @param kid A base64-encoded ASCII key ID that is used to identify the key.
     */
    constructor(key: String, kid: String? = null) : this(ClearKeyConfigurationEntry(key, kid))
}
