/*
 * Event with no data of its own apart from the timestamp.
 */
package com.bitmovin.player.api.event.data

class VRStereoChangedEvent : BitmovinPlayerEvent()
