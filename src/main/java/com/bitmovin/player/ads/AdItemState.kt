/*
 * Lists an ad item's load states and the callback told of each change.
 */
package com.bitmovin.player.ads

internal enum class AdItemState {
    NOT_LOADED,
    LOADING,
    LOADED,
    ERROR,
}

internal fun interface AdItemStateListener {
    fun onAdItemChanged(adItem: ScheduledAdItem, state: AdItemState)
}
