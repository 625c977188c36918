/*
 * Event with no data of its own besides the timestamp.
 */
package com.bitmovin.player.api.event.data

class FullscreenExitEvent : BitmovinPlayerEvent()
