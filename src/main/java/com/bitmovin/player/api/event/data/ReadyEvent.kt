/*
 * Event with no fields, carrying only the inherited timestamp.
 */
package com.bitmovin.player.api.event.data

class ReadyEvent : BitmovinPlayerEvent()
