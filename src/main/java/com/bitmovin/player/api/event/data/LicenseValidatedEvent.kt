/*
 * Event without fields; only the base class timestamp is set.
 */
package com.bitmovin.player.api.event.data

class LicenseValidatedEvent : BitmovinPlayerEvent()
