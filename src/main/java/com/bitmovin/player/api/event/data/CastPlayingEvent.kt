/*
 * Cast event without data; listeners read only the timestamp.
 */
package com.bitmovin.player.api.event.data

class CastPlayingEvent : BitmovinPlayerEvent()
