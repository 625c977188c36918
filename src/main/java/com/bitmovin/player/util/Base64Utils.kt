/*
 * Encodes bytes as base64 with no line breaks, so the result fits in a single-line value.
 */
package com.bitmovin.player.util

import android.util.Base64

object Base64Utils {
    /**
     * Standard base64 on one line.
     */
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
