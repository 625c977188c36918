package com.bitmovin.player.config.drm

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One or multiple key Ids with their respective keys.
 *
 * @property key A 16-byte base64-encoded ASCII AES key.
 * @property kid A base64-encoded ASCII key ID that is used to identify the key.
 */
@Parcelize
class ClearKeyConfigurationEntry(val key: String, val kid: String? = null) : Parcelable
