package com.bitmovin.player.offline.options

/**
 * Lists the download states an option entry can report.
 */
enum class OfflineOptionEntryState {
    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED,
    SUSPENDED,
    FAILED,
}
