/*
 * Cast event without fields of its own; only the timestamp is available.
 */
package com.bitmovin.player.api.event.data

class CastPausedEvent : BitmovinPlayerEvent()
