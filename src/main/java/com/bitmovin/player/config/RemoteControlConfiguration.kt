/*
 * Settings sent to a cast receiver as JSON by sendReceiverConfig.
 */
package com.bitmovin.player.config

class RemoteControlConfiguration : Configuration() {
    /**
     * Style sheet applied by the cast receiver.
     */
    var receiverStylesheetUrl: String? = null
    /**
     * All three credential flags are false unless set.
     */
    var sendDrmLicenseRequestsWithCredentials = false
    var sendSegmentRequestsWithCredentials = false
    var sendManifestRequestsWithCredentials = false
}
