package com.bitmovin.player.cast.data

/**
 * A message to the receiver: type 1 carries a method call, type 2 the receiver configuration.
 */
class RemoteControlMessage(val type: Int, val data: Any)
