/*
 * Cast event with no payload apart from the inherited timestamp.
 */
package com.bitmovin.player.api.event.data

class CastStoppedEvent : BitmovinPlayerEvent()
