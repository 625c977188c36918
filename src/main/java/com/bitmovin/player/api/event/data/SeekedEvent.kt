/*
 * Event with no payload; only the inherited timestamp is available.
 */
package com.bitmovin.player.api.event.data

class SeekedEvent : BitmovinPlayerEvent()
