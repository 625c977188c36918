/*
 * Event without a payload; listeners get only the timestamp.
 */
package com.bitmovin.player.api.event.data

class PlaybackFinishedEvent : BitmovinPlayerEvent()
