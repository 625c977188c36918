/*
 * Event with no fields of its own, only the inherited timestamp.
 */
package com.bitmovin.player.api.event.data

class AdLinearityChangedEvent : BitmovinPlayerEvent()
