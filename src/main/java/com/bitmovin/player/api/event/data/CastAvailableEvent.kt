/*
 * Cast event with no payload beyond the inherited timestamp.
 */
package com.bitmovin.player.api.event.data

class CastAvailableEvent : BitmovinPlayerEvent()
