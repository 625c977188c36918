/*
 * Event without fields of its own, carrying only the timestamp.
 */
package com.bitmovin.player.api.event.data

class SourceLoadedEvent : BitmovinPlayerEvent()
