/*
 * Event with no data; listeners read just the inherited timestamp.
 */
package com.bitmovin.player.api.event.data

class SourceUnloadedEvent : BitmovinPlayerEvent()
