package com.bitmovin.player.offline.options

/**
 * Lists the changes a caller can ask for on an option entry.
 */
enum class OfflineOptionEntryAction {
    DOWNLOAD,
    DELETE,
}
