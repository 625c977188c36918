/*
 * Event without a payload beyond the base class timestamp.
 */
package com.bitmovin.player.api.event.data

class StallEndedEvent : BitmovinPlayerEvent()
