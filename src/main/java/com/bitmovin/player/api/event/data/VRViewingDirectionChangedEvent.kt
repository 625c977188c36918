/*
 * Event with no payload; listeners see only the inherited timestamp.
 */
package com.bitmovin.player.api.event.data

class VRViewingDirectionChangedEvent : BitmovinPlayerEvent()
