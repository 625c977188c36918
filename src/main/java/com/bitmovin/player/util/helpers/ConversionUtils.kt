package com.bitmovin.player.util.helpers

object ConversionUtils {
    /**
     * Null-safe equality: two nulls are equal.
     */
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = first == second
}
