/*
 * Cast event with no fields, separate from CastStartedEvent.
 */
package com.bitmovin.player.api.event.data

class CastStartEvent : BitmovinPlayerEvent()
