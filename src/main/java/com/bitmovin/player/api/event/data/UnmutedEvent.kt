/*
 * Event with no payload beyond the base class timestamp.
 */
package com.bitmovin.player.api.event.data

class UnmutedEvent : BitmovinPlayerEvent()
