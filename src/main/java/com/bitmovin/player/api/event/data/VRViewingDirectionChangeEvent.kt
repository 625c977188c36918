/*
 * Event without fields, separate from VRViewingDirectionChangedEvent.
 */
package com.bitmovin.player.api.event.data

class VRViewingDirectionChangeEvent : BitmovinPlayerEvent()
