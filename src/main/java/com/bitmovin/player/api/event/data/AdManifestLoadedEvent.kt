/*
 * Event without a payload; only the inherited timestamp is available to listeners.
 */
package com.bitmovin.player.api.event.data

class AdManifestLoadedEvent : BitmovinPlayerEvent()
