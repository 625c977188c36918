package com.bitmovin.player.cast.control

/**
 * The class that handles playback while casting, as the package's logger names it.
 */
internal typealias CastPlaybackHandler = CastPlayer
