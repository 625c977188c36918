/*
 * Event with no fields; only the inherited timestamp is available.
 */
package com.bitmovin.player.api.event.data

class StallStartedEvent : BitmovinPlayerEvent()
