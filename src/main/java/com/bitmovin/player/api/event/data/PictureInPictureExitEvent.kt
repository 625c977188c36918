/*
 * Event with no data of its own; only the timestamp is available.
 */
package com.bitmovin.player.api.event.data

class PictureInPictureExitEvent : BitmovinPlayerEvent()
