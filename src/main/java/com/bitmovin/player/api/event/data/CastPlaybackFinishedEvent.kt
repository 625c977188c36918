/*
 * Cast event that carries nothing but the base class timestamp.
 */
package com.bitmovin.player.api.event.data

class CastPlaybackFinishedEvent : BitmovinPlayerEvent()
