/*
 * Cast settings; its stylesheet URL is used in sendReceiverConfig only when the remote control
 * configuration has none.
 */
package com.bitmovin.player.config

class CastConfiguration : Configuration() {
    /**
     * Style sheet applied by the cast receiver unless the remote control configuration names one.
     */
    var receiverStylesheetUrl: String? = null
}
