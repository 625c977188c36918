/*
 * Wraps the remote control configuration with a type tag for the receiver; sendReceiverConfig uses
 * "customReceiverConfig".
 */
package com.bitmovin.player.cast.data

import com.bitmovin.player.config.RemoteControlConfiguration

class RemoteControlCustomData(val type: String, val data: RemoteControlConfiguration)
