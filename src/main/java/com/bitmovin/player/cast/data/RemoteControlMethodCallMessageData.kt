package com.bitmovin.player.cast.data

/**
 * A call of the receiver player's method with its arguments.
 */
class RemoteControlMethodCallMessageData(val method: String?, val args: Array<out Any?>)
