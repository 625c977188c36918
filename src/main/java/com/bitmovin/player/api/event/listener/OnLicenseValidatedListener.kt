/*
 * Callback for LicenseValidatedEvent, an event that carries only the timestamp.
 */
package com.bitmovin.player.api.event.listener

import com.bitmovin.player.api.event.data.LicenseValidatedEvent

fun interface OnLicenseValidatedListener : EventListener<LicenseValidatedEvent> {
    fun onLicenseValidated(event: LicenseValidatedEvent)
}
