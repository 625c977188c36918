/*
 * The states OfflineStateStorage persists, stored and matched by constant name.
 */
package com.bitmovin.player.offline.storage

internal enum class DownloadManagerState {
    IDLE,
    DOWNLOADING,
    SUSPENDED,
}
